/*
 * Shows a live camera preview on its surface and takes photos. When the surface is created it
 * opens camera id, picks the largest fitting preview and picture sizes, matches the display
 * orientation to the screen rotation, starts the preview and schedules one autofocus three seconds
 * later. A tap requests autofocus. cameraPhoto focuses first and takes the picture inside the
 * focus callback, passes the shutter and JPEG events to the CameraInterface, and then restarts the
 * preview. The click listener, the timer task and all callbacks share the camera field, and
 * surfaceDestroyed releases it and cancels the timer.
 */
package com.raldadex.permit.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.raldadex.permit.utils.AlertUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import quabelia.architecture.utils.LogUtils;
import quabelia.architecture.utils.UnifiedFileUtils;

@SuppressLint("InlinedApi")
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {
	
	/**
	 * Read once when the class loads. initCamere uses MAX_HEIGHT to cap preview widths.
	 */
	public static final int MAX_WIDTH = ScreenUtils.getScreenWidth();
	public static final int MAX_HEIGHT = ScreenUtils.getScreenHeight();
	private SurfaceHolder holder;
	private Camera camera;
	
	private CameraInterface cameraInterface;
	
	/**
	 * Index passed to Camera.open; 0 is the first camera the platform lists.
	 */
	private int id = 0;
	private Timer timer;
	
	public CameraView(Context context) {
		super(context);
		init();
	}

	public CameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CameraView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		holder = this.getHolder();
		holder.addCallback(this);
		// Push buffers are required for camera preview on older platform versions and are ignored
		// on newer ones.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		this.setFocusable(true);
		
		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (camera != null) {
					// Fails while a picture is being taken and the preview is stopped.
					try {
						camera.autoFocus(null);
					} catch (RuntimeException e) {
						LogUtils.defaultLog(e);
					}
				}
			}
		});
		
	}
	 
	private Camera.AutoFocusCallback autoFocusCallBack = new Camera.AutoFocusCallback() {
        @Override
		public void onAutoFocus(boolean success, Camera camera) {
			if (cameraInterface != null) {
				cameraInterface.onAutoFocus(success, camera);
			}
			// Runs whether or not focus succeeded. takePicture stops the preview, and
			// pictureCallback restarts it. The raw callback is null, so only JPEG bytes arrive.
			Camera.Parameters parameters = camera.getParameters();
			camera.setParameters(parameters);
			camera.takePicture(shutterCallback, null, pictureCallback);//快门
			// 停止自动对焦
			camera.cancelAutoFocus();
		}
	};

	public void cameraPhoto() {
		if (UnifiedFileUtils.hasSDCardMounted()) {
			try {
				// A null camera also throws inside this try and shows the focus-failure toast.
				this.camera.autoFocus(autoFocusCallBack);
			} catch (Exception e) {
				AlertUtils.showToast(this.getContext(),"对焦失败，请尝试重拍");
			}
		} else {
			AlertUtils.showToast(this.getContext(),"未安装SD卡，拍照功能无法使用");
		}
	}

	Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		@Override
		public void onShutter() {
			if (cameraInterface != null) {
				cameraInterface.onShutter();
			}
		}
	};

	Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			if (cameraInterface != null) {
				cameraInterface.onPictureTaken(data, camera);
			}

			// The preview has to be restarted after takePicture for the view to show live frames
			// again.
			startCamera();
		}
	};

	public void setCameraInterface(CameraInterface cameraInterface) {
		this.cameraInterface = cameraInterface;
	}

	/**
	 * 重新设置Surface 发生变化触发该方法
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Covers a surface whose surfaceCreated did not manage to open the camera.
		if (camera == null) {// 如果未初始化Camera则初始化
			initCamere();
		}
		if (camera != null) {
			camera.autoFocus(null);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.SurfaceHolder.Callback#surfaceCreated(android.view.SurfaceHolder)
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		initCamere();
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.SurfaceHolder.Callback#surfaceDestroyed(android.view.SurfaceHolder)
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The preview stops before release. Nulling the field makes the click listener and the
		// timer task skip the released camera.
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

	}

	/**
	 * 初始化Camera
	 */
	private void initCamere() {

		try {
			camera = Camera.open(id);
			Camera.Parameters param = camera.getParameters();
			int mWidth = 0;
			int mHeight = 0;
			
			// 设置预览的尺寸比例,尽量大
			List<Camera.Size> sizePreviewList = param.getSupportedPreviewSizes();
			// When only one size is supported, the camera default is kept.
			if ( sizePreviewList.size() > 1 )
			{
				for( Iterator<Camera.Size> itorPreview = sizePreviewList.iterator() ; itorPreview.hasNext() ;) 
				{
					Camera.Size cur = itorPreview.next();
					LogUtils.defaultLog("preview.width = " + cur.width + ", preview.height = " + cur.height);
					// A candidate must beat the last pick in both dimensions, so the order of the
					// list matters. With a screen height of 1280, the sizes 1920x1080, 1280x720
					// and 640x480 give 1280x720: 1920 exceeds the cap and 640x480 is smaller.
					if ( cur.width > mWidth && 
							cur.height > mHeight &&
							cur.width <= MAX_HEIGHT )
					{
						mWidth = cur.width ;
						mHeight = cur.height ;
						LogUtils.defaultLog("<1>preview.width = " + cur.width + ", preview.height = " + cur.height);
					}
				}
				if ( mWidth != 0 && mHeight != 0 )
				{
					param.setPreviewSize( mWidth, mHeight );
				}
			}
			
			// 设置保存照片的尺寸比例,尽量大
			mWidth = 0;
			mHeight = 0;
			List<Camera.Size> sizePictureList = param.getSupportedPictureSizes();
			if (sizePictureList.size() > 1) {
				for (Iterator<Camera.Size> itorPicture = sizePictureList.iterator(); itorPicture.hasNext();) 
				{
					Camera.Size cur = itorPicture.next();
					LogUtils.defaultLog("cur.width = " + cur.width + ", cur.height = " + cur.height);
					// There is no screen cap here, so the largest picture size wins.
					if (cur.width > mWidth && cur.height > mHeight) 
					{
						mWidth = cur.width;
						mHeight = cur.height;
						LogUtils.defaultLog("<1>cur.width = " + cur.width + ", cur.height = " + cur.height);
					}
				}
				if (mWidth != 0 && mHeight != 0) 
				{
					param.setPictureSize(mWidth, mHeight);
				}
			}
			
			// 设置保存照片的质量
			param.setJpegQuality(100);
			// Combines the activity's rotation with the first camera's sensor orientation.
			int degrees = getOritation(this.getContext());
			camera.setDisplayOrientation(degrees); // 设置系统横竖屏显示方式
			camera.setParameters(param);
			try {
				// A failure here is only printed, and startPreview still runs.
				camera.setPreviewDisplay(holder);// 绑定预览Holder,负责显示
			} catch (IOException e) {
				e.printStackTrace();
			}
			camera.startPreview(); // 开始预览
			
			// 开始自动对焦，延时3秒
			 timer = new Timer();  
			// One-shot task that runs on the Timer's own thread 3000 ms after the preview starts.
			// It checks the field because the surface may have been destroyed meanwhile.
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					try {
						if (camera != null) {
							camera.autoFocus(null);
						}
					} catch (Exception e) {
						LogUtils.defaultLog(e);
					}
				}
			}, 3000);
			
		} catch (Exception e) { 
			// Any failure while opening or configuring the camera shows a toast and is logged.
			AlertUtils.showToast(this.getContext(),"打开相机出现异常，需要您退出此页面，重新进入！");
			LogUtils.defaultLog(e);
		}
	}
	
	private void startCamera() {
		if (camera != null) {
			camera.startPreview();
		}
	}
	
	public static final int getOritation(Context context) {
		final int displayRotation = getDispalyRotation(context);
		return getDisplayOritation(displayRotation);
	}
	
	public static final int getDisplayOritation(int byDegrees) {
		
		int degrees = byDegrees;
		
		int numberOfCameras = Camera.getNumberOfCameras();
		
		Camera.CameraInfo info =new Camera.CameraInfo();
		// info.facing starts at 0, the back-facing value, so the first pass reads camera 0 and
		// breaks. With no cameras, info keeps back facing and orientation 0.
		for(int i = 0 ; i < numberOfCameras ; i++) {
			if( info.facing == Camera.CameraInfo.CAMERA_FACING_BACK || info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ){
				Camera.getCameraInfo(i, info);
				break ;
			}
		}
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// The front camera preview is mirrored, hence the extra subtraction from 360. A sensor
			// at 270 with rotation 0 gives 270, then 90.
			degrees = (info.orientation + degrees) % 360;
			degrees = (360 - degrees) % 360;
		} else {
			// For a back camera, a sensor at 90 with rotation 90 gives (90-90+360)%360 = 0.
			degrees = (info.orientation - degrees + 360) % 360;
		}
		return degrees;
	}

	public static final int getDispalyRotation(Context mContext) {
		// The context must be an Activity or the cast fails. An unknown rotation value leaves 0.
		int rotation = ((Activity) mContext).getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) {
		case Surface.ROTATION_0:
			degrees = 0;
			break; // Natural orientation
		case Surface.ROTATION_90:
			degrees = 90;
			break; // Landscape left
		case Surface.ROTATION_180:
			degrees = 180;
			break;// Upside down
		case Surface.ROTATION_270:
			degrees = 270;
			break;// Landscape right
		}
		return degrees;
	}

	/**
	 * Callbacks the host registers through setCameraInterface. Each one is skipped while none is
	 * set.
	 */
	public interface CameraInterface {
		public void onAutoFocus(boolean success, Camera camera);

		public void onShutter();

		/**
		 * data holds the JPEG bytes of the picture just taken.
		 */
		public void onPictureTaken(byte[] data, Camera camera);
	}

}
