/*
 * Runs one photo step of a multi-task process. A two-page ViewPager holds a live camera page and a
 * gallery grid page, and the saved camera-or-album preference picks which page comes first. A shot
 * from the camera or a pick from the grid opens the front overlay with confirm and retry buttons.
 * Confirming saves the image to the current task's path on a worker thread, reports it through
 * PhotoInterface.update and moves taskIndex on through the ActualTask list, calling next() once
 * the list runs out. Callers fill the list with addActualTask, set the ids with setSaveAddressId,
 * then call initTaskData.
 */
package com.raldadex.permit.activity.process.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldadex.permit.Constant;
import com.raldadex.permit.ProcessUtils;
import com.raldadex.permit.R;
import com.raldadex.permit.SharedPreferencesUtils;
import com.raldadex.permit.activity.FishBaseFragment;
import com.raldadex.permit.bean.TaskData;
import com.raldadex.permit.imageloader.PhotosQueue;
import com.raldadex.permit.imageloader.SDImageLoader;
import com.raldadex.permit.plist.structure.ActualTask;
import com.raldadex.permit.utils.AlertUtils;
import com.raldadex.permit.utils.ImageUtils;
import com.raldadex.permit.utils.MediaDAO;
import com.raldadex.permit.view.CameraView;
import com.raldadex.permit.view.MaskView;
import com.raldadex.permit.view.ScreenUtils;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import quabelia.architecture.utils.LogUtils;
import quabelia.architecture.utils.UnifiedFileUtils;

@SuppressLint({"InflateParams", "InlinedApi"})
public class PhotoFragment extends FishBaseFragment {
	public static final int PHOTOACTIVITY = 1;
	private View rootView;
	// Replaced each time the adapter builds the camera page; the shutter icon calls cameraPhoto on
	// whichever instance is current.
	private CameraView cameraView;
	// Overlay on the camera page that is visible only for signature tasks; it stays null until the
	// camera page has been built once.
	private ImageView imageFront;
	// Assigned only when the camera page is built for a signature task, so it can keep an earlier
	// page's mask; it crops signature images in preview and save.
	private MaskView maskView;

	private TextView textViewTitle;
	private ImageView imageViewCamera;
	private ImageView imageViewIcon;
	private ImageView imageViewIconSample;

	private Button buttonBack;
	private Button buttonNext;
	private ViewPager viewPager;
	private PhotoAdapter adapter;

	// photo_sample
	private View layoutFront;
	private ImageView imageViewSample;
	private ImageView imageViewWater;
	private Button buttonOk;
	private Button buttonNo;
	private TextView textViewSampTitle;
	private TextView textViewTips;
	private Button buttonCancle;

	private final static int CAMERA = 1;
	private final static int PHOTO = 2;
	// Picks the page order: with CAMERA the camera is page 0, with PHOTO the gallery is page 0. It
	// is re-read from preferences in init.
	private int WHERE = CAMERA;
	// Mirror toggleTick's single selection: both are cleared and refilled together with tick.
	private List<String> mListPath = new ArrayList<String>();
	private List<Integer> mListOpition = new ArrayList<Integer>();

	private RelativeLayout rlyTitle;

	private final static int PAGE_ONE = 0;
	private final static int PAGE_TWO = 1;
	private final static int PAGE_COUNT = 2;

	private PhotoInterface photoInterface;
	// Mutable description of the current task, rewritten in place by initTaskData and updateDate.
	private TaskData taskData = new TaskData();
	private ArrayList<ActualTask> listTaskData = new ArrayList<ActualTask>();
	// Index into listTaskData. A value equal to the list size means every task has been saved, and
	// showSampleLayoutFront then does nothing.
	private int taskIndex = 0;

	private String orderId = "";
	private String orderIndex = "";
	private String mainPersonName = "";

	// Set once init has built the views, so initTaskData refreshes the screen only after that
	// point.
	private boolean isCreate = false;
	// True when the current task's Sample is "SignatureSample". It turns on the mask, the front
	// image and the signature crop.
	private boolean isShowFocus = false;
	// Path of the latest camera shot registered in the system gallery. hideTheFrontView deletes it
	// there, and toggleTick empties it so a picked album photo is never deleted.
	private String savePath = "";

	// update receives each saved task file, next fires after the last task, and back fires from
	// Back on page 0.
	public interface PhotoInterface {
		void update(String path);

		void next();

		void back();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are built here rather than only in onCreateView, so the setters and initTaskData
		// can reach them before the fragment is shown.
		init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view tree is built once and reused on every later onCreateView.
		if (rootView == null) {
			init();
		}
		return rootView;
	}

	private void init() {
		WHERE = SharedPreferencesUtils.isPhotoFromCamera() ? CAMERA : PHOTO;
		rootView = View.inflate(getBaseActivity(), R.layout.photo, null);
		rlyTitle = (RelativeLayout) rootView.findViewById(R.id.rly_photo_title);
		textViewTitle = (TextView) rootView
				.findViewById(R.id.tv_camera_title);
		imageViewCamera = (ImageView) rootView
				.findViewById(R.id.iv_camera_done);
		imageViewIcon = (ImageView) rootView
				.findViewById(R.id.iv_check_sample_i);
		imageViewIconSample = (ImageView) rootView
				.findViewById(R.id.iv_check_sample);

		buttonBack = (Button) rootView.findViewById(R.id.btn_camera_cancle);
		buttonNext = (Button) rootView.findViewById(R.id.btn_camera_photo);

		viewPager = (ViewPager) rootView.findViewById(R.id.vp_photo);

		imageViewSample = (ImageView) rootView
				.findViewById(R.id.iv_camera_image);
		imageViewWater = (ImageView) rootView
				.findViewById(R.id.iv_camera_info);

		layoutFront = rootView.findViewById(R.id.rly_camera_image);
		buttonOk = (Button) rootView.findViewById(R.id.btn_ok);
		buttonNo = (Button) rootView.findViewById(R.id.btn_no);

		textViewSampTitle = (TextView) rootView
				.findViewById(R.id.tv_camera_icontitle);
		textViewTips = (TextView) rootView
				.findViewById(R.id.tv_camera_icontips);
		buttonCancle = (Button) rootView
				.findViewById(R.id.btn_camera_icon_cancle);

		rlyTitle.setBackgroundColor(getColorMethod(R.color.fish_color_transparent));
		adapter = new PhotoAdapter();
		viewPager.setAdapter(adapter);
		imageViewCamera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The camera's picture callback, set in initCamera, leads on to savePhoto.
				cameraView.cameraPhoto();
			}
		});
		imageViewIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The info icon reopens the overlay showing the current task's sample.
				showSampleLayoutFront(false);
			}
		});
		// Next toggles between the two pages; setCurrentItem relabels the buttons for the page it
		// opens.
		buttonNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (viewPager.getCurrentItem()) {
				case PAGE_ONE:
					setCurrentItem(PAGE_TWO);
					break;
				case PAGE_TWO:
					setCurrentItem(PAGE_ONE);
					break;
				}
			}
		});
		// Back leaves the step from page 0 and returns to page 0 from page 1; photoInterface must
		// be set before then, as back() is called without a check.
		buttonBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (viewPager.getCurrentItem()) {
				case PAGE_ONE:
					photoInterface.back();
					break;
				case PAGE_TWO:
					setCurrentItem(PAGE_ONE);
					break;
				}
			}
		});
		isCreate = true;
		textViewTitle.setText(taskData.title);
		// Does nothing unless tasks were already added, because showSampleLayoutFront checks
		// taskIndex against the list size.
		showSampleLayoutFront(false);
		setCurrentItem(PAGE_ONE);
	}

	// Camera-page chrome: transparent title bar, visible shutter, and the front image shown only
	// for signature tasks.
	private void showCameraView() {
		rlyTitle.setBackgroundColor(getColorMethod(R.color.fish_color_transparent));
		imageViewCamera.setVisibility(View.VISIBLE);
		buttonNext.setText(R.string.camera_photo);
		buttonBack.setText(R.string.camera_cancle);
		if (imageFront != null) {
			imageFront.setVisibility(isShowFocus ? View.VISIBLE : View.GONE);
		}
	}

	// Gallery-page chrome; showOpenPhoto asks for album access each time this page is chosen while
	// access is off.
	private void showPhotoView() {
		showOpenPhoto();
		rlyTitle.setBackgroundColor(getColorMethod(R.color.fish_title_bar));
		imageViewCamera.setVisibility(View.INVISIBLE);
		buttonNext.setText(R.string.photo_camera);
		buttonBack.setText(R.string.camera_cancle);
	}

	public void showCameraPhotoViewPager() {
		switch (WHERE) {
		case CAMERA:
			showCameraView();
			break;
		case PHOTO:
			showPhotoView();
			break;
		}
	}

	// 彈出询问提示
	private void showOpenPhoto() {
		// Asks only while reading the album is switched off; "allow" saves the flag and reloads
		// the grid through a new LoadCursorTask.
		if (!SharedPreferencesUtils.isCanReadPhoto()) {
			AlertUtils.showDialog(getBaseActivity(),
					0, "您设置了不允许访问相册，是否立即开启？",
					"取消", "允许访问",
					new AlertUtils.OnClickListenerDialog() {
						@Override
						public void onClick(Dialog dialog, View view,
								String input) {
							dialog.dismiss();
						}
					}, new AlertUtils.OnClickListenerDialog() {
						@Override
						public void onClick(Dialog dialog, View view,
								String input) {
							SharedPreferencesUtils.saveCanReadPhoto(true);
							// 读取配置图片
							new LoadCursorTask().execute();
							dialog.dismiss();
						}
					}, false);
		}
	}

	public void clearActualTask() {
		listTaskData.clear();
	}

	public void addActualTask(ActualTask actualTask) {
		listTaskData.add(actualTask);
	}

	public void setSaveAddressId(String orderId, String orderIndex,
			String mainPersonName) {
		this.orderId = orderId;
		this.orderIndex = orderIndex;
		this.mainPersonName = mainPersonName;
	}

	// Restarts at the first task. The list must hold at least one entry, since get(0) on an empty
	// ArrayList throws.
	public void initTaskData() {
		taskIndex = 0;
		ActualTask actualTask = listTaskData.get(taskIndex);
		// The task file is the order-person folder path joined with the task's DataKey.
		taskData.savePath = ProcessUtils.getOrdersPersonPath(orderId,
				orderIndex) + actualTask.DataKey;
		taskData.nextTask = actualTask.Next;
		taskData.title = ProcessUtils.changeName(mainPersonName,
				actualTask.Question);

		taskData.sampleName = actualTask.Sample;
		isShowFocus = "SignatureSample".equals(actualTask.Sample);
		taskData.tips = actualTask.Tips;
		if (textViewTitle != null) {
			textViewTitle.setText(taskData.title);
		}
		// Before init has run this only stores data; after init it also resets the overlay and
		// returns to page 0.
		if (isCreate) {
			textViewTitle.setText(taskData.title);
			showSampleLayoutFront(false);
			setCurrentItem(PAGE_ONE);
		}
	}

	public void setPhotoInterface(PhotoInterface photoInterface) {
		this.photoInterface = photoInterface;
	}

	public View getLayoutFront() {
		return layoutFront;
	}

	public ViewPager getViewPager() {
		return viewPager;
	}

	// With isSave true the overlay slides out and back in with the next task's sample; with false
	// it slides in directly. After the last task taskIndex equals the size, so nothing is posted.
	private void showSampleLayoutFront(final boolean isSave) {
		if (taskIndex < listTaskData.size()) {
			getBaseActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isSave) {
						hideShowFrontView();
					} else {
						showFrontView();
						updateNextUi();
					}
				}
			});
		}
	}

	// Puts the overlay into sample mode for taskData: sample picture, hidden watermark and
	// confirm/retry, visible cancel and title. Controls behind it are disabled until it closes.
	private void updateNextUi() {
		imageViewIconSample.setImageResource(ImageUtils
				.getResouceId(taskData.sampleName));
		imageViewSample.setImageResource(ImageUtils
				.getResouceId(taskData.sampleName));
		imageViewWater.setVisibility(View.GONE);
		buttonNo.setVisibility(View.GONE);
		buttonOk.setVisibility(View.GONE);

		buttonCancle.setVisibility(View.VISIBLE);
		textViewSampTitle.setVisibility(View.VISIBLE);
		textViewTips.setVisibility(View.VISIBLE);

		textViewSampTitle.setText(taskData.title);
		// Tips are hidden when null or empty.
		if (TextUtils.isEmpty(taskData.tips)) {
			textViewTips.setVisibility(View.GONE);
		} else {
			textViewTips.setVisibility(View.VISIBLE);
			textViewTips.setText(taskData.tips);
		}
		buttonCancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideTheFrontView(false);
			}
		});
		setEnabledBackView(false);
	}

	// The retry label follows the page index, not the image's source.
	private void showChoiceLayoutFront() {
		switch (viewPager.getCurrentItem()) {
		case PAGE_ONE:
			buttonNo.setText(R.string.task_image_re_camera);
			break;
		case PAGE_TWO:
			buttonNo.setText(R.string.task_image_re_choice);
			break;
		}

		buttonCancle.setVisibility(View.GONE);
		textViewSampTitle.setVisibility(View.GONE);
		textViewTips.setVisibility(View.GONE);

		buttonNo.setVisibility(View.VISIBLE);
		buttonOk.setVisibility(View.VISIBLE);
		showFrontView();
	}

	/**
	 * 设置当前选中项
	 * 
	 * @param item
	 *            从0开始
	 */
	public void setCurrentItem(int item) {
		// Example: WHERE is PHOTO and item is 1, so showCameraView runs, because in PHOTO mode
		// page 1 is the camera. The chrome is updated before the pager moves.
		if (viewPager != null) {
			switch (WHERE) {
			case CAMERA:
				switch (item) {
				case PAGE_ONE:
					showCameraView();
					break;
				case PAGE_TWO:
					showPhotoView();
					break;
				}
				break;
			case PHOTO:
				switch (item) {
				case PAGE_ONE:
					showPhotoView();
					break;
				case PAGE_TWO:
					showCameraView();
					break;
				}
				break;
			}
			viewPager.setCurrentItem(item);
		}
	}

	// Steps to the next task and reloads taskData from it. Past the end it calls next() and leaves
	// taskData holding the last task.
	private void updateDate() {
		taskIndex++;
		if (taskIndex < listTaskData.size()) {
			ActualTask actualTask = listTaskData.get(taskIndex);
			taskData.savePath = ProcessUtils.getOrdersPersonPath(orderId,
					orderIndex) + actualTask.DataKey;
			taskData.nextTask = actualTask.Next;
			taskData.title = ProcessUtils.changeName(mainPersonName,
					actualTask.Question);
			taskData.sampleName = actualTask.Sample;
			isShowFocus = "SignatureSample".equals(actualTask.Sample);
			taskData.tips = actualTask.Tips;
		} else {
			photoInterface.next();
		}
	}

	// Posted to the UI thread because saveBitmap calls it from its worker thread.
	private void updateUi() {
		getBaseActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (textViewTitle != null) {
					textViewTitle.setText(taskData.title);
				}
				if (imageFront != null) {
					imageFront
							.setVisibility(isShowFocus ? View.VISIBLE
									: View.GONE);
				}
				// Rebuilds the camera page so a signature step gets its mask.
				adapter.notifyDataSetChanged();
				setCurrentItem(PAGE_ONE);
			}
		});
	}

	// The file is named from the device orientation and the current milliseconds, for example
	// "90@<millis>.jpg", and is written into the shared image folder.
	private void savePhoto(byte[] data, Camera mCamera) {
		if (data == null) {
			return;
		}
		// The finally block runs even if the write fails, so the path is still registered,
		// remembered and previewed.
		showImageProgress();
		int oritation = CameraView.getOritation(getBaseActivity());
		String fileName = oritation + "@" + System.currentTimeMillis()
				+ ".jpg";
		final String path = UnifiedFileUtils.getImagePath() + "/" + fileName;
		// Try-with-resources closes the output stream before the finally block registers the file.
		try (OutputStream outStream = getBaseActivity().getContentResolver()
					.openOutputStream(Uri.fromFile(new File(path)))) {
			outStream.write(data);
		} catch (Exception e) {
			LogUtils.defaultLog(e);
		} finally {
			ImageUtils.insertImageToSystem(path, fileName);
			// Remembered so retry, cancel or confirm can later delete this shot from the system
			// gallery.
			savePath = path;
			updateSampleImage(path, true);
		}
	}

	// isCamera false comes from a grid pick: it adds a progress indicator and disables the
	// controls behind the overlay. Both paths switch the overlay to confirm/retry mode.
	private void updateSampleImage(final String path, boolean isCamera) {
		if (!isCamera) {
			showImageProgress();
			showTheFrontView();
		} else {
			showChoiceLayoutFront();
		}
		// Cleared first so the previous image is not shown while the loader decodes the new one.
		imageViewSample.setImageResource(R.color.fish_color_transparent);

		SDImageLoader.getInstance().displayImageUpdate(path, imageViewSample,
				Constant.defaultBitmapSize, new PhotosQueue.PhotoToLoad.CallBackInterface() {

					@Override
					public void update(ImageView imageView, Bitmap bitmap) {
						// Signature tasks are cropped with maskView on a white background,
						// matching what saveBitmap writes.
						if (isShowFocus) {
							imageView.setImageBitmap(ProcessUtils.getSignImage(
									bitmap, maskView));
							imageView.setBackgroundColor(Color.WHITE);
						} else {
							imageView.setImageBitmap(bitmap);
						}
						imageViewWater.setVisibility(View.VISIBLE);
					}
				});
		// Each call rebinds both buttons, so they always act on the latest path.
		buttonOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				saveBitmap(path);
			}
		});
		buttonNo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideTheFrontView(false);
			}
		});
	}

	// Order matters. The image is written to the current task's savePath first, then updateDate
	// moves to the next task. The UI refresh and overlay swap then show that next task. Both
	// decode at the same defaultBitmapSize used for the preview.
	private void saveBitmap(final String path) {
		showProgress();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Uses the same sample-name test that sets isShowFocus, so the saved file matches
				// the preview.
				if ("SignatureSample".equals(taskData.sampleName)) {
					ImageUtils.saveDegreeBitmap(ProcessUtils.getSignImage(
							SDImageLoader.getInstance().getBitmap(path, Constant.defaultBitmapSize),
							maskView), taskData.savePath);
				} else {
					ImageUtils.saveBitmap(
							SDImageLoader.getInstance().getBitmap(path, Constant.defaultBitmapSize),
							taskData.savePath);
				}
				if (photoInterface != null) {
					// The task file's name is the uploaded item to send again.
					photoInterface.update(taskData.savePath);
				}
				// updateDate runs after update(), so update gets the path of the task just saved,
				// not the next one.
				updateDate();
				updateUi();
				// isSave true only deletes the camera shot and re-enables the controls; the
				// overlay stays for showSampleLayoutFront to swap in the next sample.
				hideTheFrontView(true);
				showSampleLayoutFront(true);
				hideProgress();
			}
		}).start();
	}

	// POSITION_NONE makes notifyDataSetChanged destroy and rebuild both pages, which re-runs
	// initCamera and initPhotoView and starts a new LoadCursorTask.
	class PhotoAdapter extends PagerAdapter {
		private LayoutInflater mLayoutInflater;

		public PhotoAdapter() {
			mLayoutInflater = LayoutInflater.from(getBaseActivity());
		}

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((View) (object));
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = updateUi(position);
			container.addView(view);
			return view;
		}

		/**
		 * Maps position to page by WHERE, the same mapping setCurrentItem uses; a position outside
		 * 0 and 1 gets an empty View.
		 */
		private View updateUi(int position) {
			switch (WHERE) {
			case CAMERA:
				switch (position) {
				case PAGE_ONE:
					return initCamera(position);
				case PAGE_TWO:
					return initPhotoView(position);
				}
				break;
			case PHOTO:
				switch (position) {
				case PAGE_ONE:
					return initPhotoView(position);
				case PAGE_TWO:
					return initCamera(position);
				}
				break;
			}
			return new View(getBaseActivity());
		}

		/**
		 * Each call replaces the fragment's cameraView and imageFront with this page's views.
		 */
		private View initCamera(int position) {
			View cameraPage = mLayoutInflater.inflate(R.layout.camera, null);
			PhotoFragment.this.cameraView = (CameraView) cameraPage
					.findViewById(R.id.sfv_camera);
			imageFront = (ImageView) cameraPage
					.findViewById(R.id.iv_camera_front);
			imageFront.setVisibility(isShowFocus ? View.VISIBLE : View.GONE);
			PhotoFragment.this.cameraView
					.setCameraInterface(new CameraView.CameraInterface() {

						@Override
						public void onShutter() {
						}

						@Override
						public void onPictureTaken(byte[] data, Camera mCamera) {
							savePhoto(data, mCamera);
						}

						@Override
						public void onAutoFocus(boolean success, Camera camera) {
						}
					});
			// The mask layer is shown only for signature tasks.
			if (isShowFocus) {
				maskView = (MaskView) cameraPage
						.findViewById(R.id.mv_camera_mask);
				cameraPage.findViewById(R.id.rly_camera_mask).setVisibility(
						View.VISIBLE);
			}

			return cameraPage;
		}

		/**
		 * Replaces the shared grid field and fills it asynchronously with the album cursor.
		 */
		private View initPhotoView(int position) {
			View photoView = mLayoutInflater.inflate(R.layout.local_photo, null);
			grid = (GridView) photoView.findViewById(R.id.gv_gridView_up);
			// 读取配置图片
			new LoadCursorTask().execute();
			return photoView;
		}
	}

	// Grid of the most recently built gallery page; LoadCursorTask binds to whichever grid is
	// current when it finishes.
	private GridView grid;
	private PhotoSelectCursorAdapter cursorAdapter;

	// Queries album images off the UI thread and returns null while album access is off, in which
	// case onPostExecute does nothing.
	private class LoadCursorTask extends AsyncTask<Void, Void, Cursor> {
		@Override
		protected Cursor doInBackground(Void... params) {
			return SharedPreferencesUtils.isCanReadPhoto() ? MediaDAO
					.getAllMediaPhotos(getBaseActivity()
							.getApplicationContext()) : null;
		}

		@Override
		protected void onPostExecute(Cursor result) {
			try {
				super.onPostExecute(result);
				if (result != null) {
					// An empty cursor is closed at once and the user is told there are no
					// pictures.
					if (!result.moveToFirst()) {
						AlertUtils.showToast(getBaseActivity(),
								"手机中没有图片，不能进行此操作！");
						result.close();
					} else {
						// The adapter of a replaced gallery page gives up its cursor.
						if (cursorAdapter != null) {
							cursorAdapter.getCursor().close();
						}
						cursorAdapter = new PhotoSelectCursorAdapter(
								getBaseActivity(), result);
						grid.setAdapter(cursorAdapter);
						// Every grid click goes through doOnItemClic to toggleTick.
						grid.setOnItemClickListener(new OnMultiSelectGridItemClickListener());
					}
				}
			} catch (Exception e) {
				// Errors while binding the grid are only logged; the grid keeps its previous
				// adapter.
				LogUtils.defaultLog(e);
			}
		}
	}

	// Cursor adapter over the album rows. tick maps the selected cursor position to its file path,
	// and toggleTick keeps at most one entry.
	@SuppressLint("UseSparseArrays")
	class PhotoSelectCursorAdapter extends CursorAdapter implements
			OnScrollListener {
		public final String TAG = PhotoSelectCursorAdapter.class
				.getSimpleName();

		class ViewHolder {
			public ImageView image;
			public ImageView tick;
		}

		private LayoutInflater inflater = null;
		/**
		 * While false, bindView passes a null path to the loader, and the idle scroll state
		 * rebinds the thumbnails with real paths.
		 */
		private boolean shouldLoadImages = true;
		private final int dataIndex;
		public HashMap<Integer, String> tick;

		@SuppressWarnings("deprecation")
		public PhotoSelectCursorAdapter(Context context, Cursor c) {
			super(context, c);

			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 图片路径在Cursor里面的位置
			dataIndex = c.getColumnIndex(MediaStore.Images.Media.DATA);
			tick = new HashMap<Integer, String>();
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// The image view is tagged with its path and the tick view with its cursor position.
			String path = cursor.getString(dataIndex);
			ViewHolder holder = (ViewHolder) view.getTag();
			holder.image.setTag(path);
			holder.tick.setTag(Integer.valueOf(cursor.getPosition()));

			holder.image.setImageResource(R.drawable.bg_loading);
			if (shouldLoadImages) {
				SDImageLoader.getInstance().displayImage(path, holder.image);
			} else {
				SDImageLoader.getInstance().displayImage(null, holder.image);
			}
			// Each thumbnail is a square a third of the screen wide minus 2 px; on a 1080 px wide
			// screen that is 358 px.
			holder.image.setLayoutParams(new RelativeLayout.LayoutParams(
					ScreenUtils.getScreenWidth() / 3 - 2, ScreenUtils
							.getScreenWidth() / 3 - 2));
			holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);

			// A selected cell is dimmed to alpha 150 of 255 and shows the tick.
			if (tick.containsKey(cursor.getPosition())) {
				holder.image.setAlpha(150);
				holder.tick.setVisibility(View.VISIBLE);
			} else {
				holder.image.setAlpha(255);
				holder.tick.setVisibility(View.GONE);
				view.setBackgroundColor(Color.BLACK);
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View vi = inflater.inflate(R.layout.local_picture_item, null);
			ViewHolder holder = new ViewHolder();

			holder.image = (ImageView) vi.findViewById(R.id.iv_thumb);
			holder.tick = (ImageView) vi.findViewById(R.id.iv_tick);
			vi.setTag(holder);
			return vi;
		}

		@Override
		public String getItem(int position) {
			// Moves the shared cursor, so it must be called on the UI thread like the bind calls.
			final Cursor cursor = getCursor();
			cursor.moveToPosition(position);
			return cursor.getString(dataIndex);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				shouldLoadImages = true;
				notifyDataSetChanged();
				break;
			case OnScrollListener.SCROLL_STATE_FLING:
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				shouldLoadImages = false;
				break;
			}
		}

		/**
		 * 获取选择图片
		 * 
		 * @return
		 */
		public ArrayList<String> getSelectedFilePaths() {
			ArrayList<String> photos = new ArrayList<String>();

			final Collection<String> values = tick.values();
			final Iterator<String> inter = values.iterator();
			while (inter.hasNext()) {
				photos.add(inter.next());
			}
			return photos;
		}

		public boolean hasSelectedItems() {
			return tick.size() > 0;
		}

		public int getSelectedItemsCount() {
			return tick.size();
		}

		/**
		 * A click on a new cell clears the old selection and selects the new one only if the
		 * loader does not report its bitmap as null. Example: tick {3}, click 7 gives {7};
		 * clicking 7 again leaves {7} and reopens the preview.
		 */
		public void toggleTick(int position) {
			final String path = getItem(position);
			final boolean isNullBitmap = SDImageLoader.getInstance().isNullBitmap(path);
			if (!tick.containsKey(position)) {
				mListPath.clear();
				mListOpition.clear();
				tick.clear();
				if (!isNullBitmap) {
					mListPath.add(path);
					mListOpition.add(position);
					tick.put(position, path);
				}
			}
			notifyDataSetChanged();
			if (!isNullBitmap) {
				// Emptied so that closing the preview never deletes the user's own album photo.
				savePath = "";
				updateSampleImage(path, false);
			}
		}
	}

	// Needs cursorAdapter, which exists whenever a grid has this click listener.
	public void doOnItemClic(int position) {
		cursorAdapter.toggleTick(position);
	}

	private void showTheFrontView() {
		showChoiceLayoutFront();
		setEnabledBackView(false);
	}

	// Deletes only a camera shot (savePath set), then re-enables the controls on the UI thread;
	// the overlay slides out only when isSave is false.
	public void hideTheFrontView(final boolean isSave) {
		if (!TextUtils.isEmpty(savePath)) {
			ImageUtils.deleteImageToSystem(savePath);
		}
		getBaseActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				setEnabledBackView(true);
				if (!isSave) {
					hideFrontView();
				}
			}
		});
	}

	/**
	 * 隐藏后再显示动画
	 */
	private void hideShowFrontView() {
		Animation outtoLeft = AnimationUtils.loadAnimation(getBaseActivity(),
				R.anim.out_to_left);
		outtoLeft.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				layoutFront.clearAnimation();
				layoutFront.setVisibility(View.GONE);
				updateNextUi();
				layoutFront.setVisibility(View.VISIBLE);
				layoutFront.startAnimation(AnimationUtils.loadAnimation(
						getBaseActivity(), R.anim.in_from_right));
			}
		});
		layoutFront.startAnimation(outtoLeft);
	}

	/**
	 * 显示动画
	 */
	public void showFrontView() {
		// Made visible before the animation starts so the slide-in is drawn.
		layoutFront.setVisibility(View.VISIBLE);
		layoutFront.startAnimation(AnimationUtils.loadAnimation(
				getBaseActivity(), R.anim.in_from_right));
	}

	/**
	 * 隐藏动画
	 */
	public void hideFrontView() {
		// The view is hidden only when the slide-out ends, so the animation stays visible.
		Animation outtoLeft = AnimationUtils.loadAnimation(getBaseActivity(),
				R.anim.out_to_left);
		outtoLeft.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// 动画结束时清除动画
				layoutFront.clearAnimation();
				layoutFront.setVisibility(View.GONE);
			}
		});
		layoutFront.startAnimation(outtoLeft);
	}

	// Each view is null-checked because this can run before the grid or the views exist.
	public void setEnabledBackView(boolean isEnabled) {
		if (grid != null) {
			grid.setEnabled(isEnabled);
		}
		if (imageViewCamera != null) {
			imageViewCamera.setEnabled(isEnabled);
		}
		if (imageViewIcon != null) {
			imageViewIcon.setEnabled(isEnabled);
		}
		if (buttonBack != null) {
			buttonBack.setEnabled(isEnabled);
		}
		if (buttonNext != null) {
			buttonNext.setEnabled(isEnabled);
		}
	}

	/**
	 * 自定义多选GridView选择监听接口
	 */
	private final class OnMultiSelectGridItemClickListener implements
			OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			doOnItemClic(position);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the last album cursor, which no later task will close once the fragment is gone.
		if (cursorAdapter != null) {
			final Cursor cursor = cursorAdapter.getCursor();
			if (cursor != null) {
				cursor.close();
			}
			cursorAdapter = null;
			System.gc();
		}
	}

	// Centred short toast built from a custom layout that holds only the given text.
	public static void showAdapterToast(Context context, String result) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.local_picture_load, null);
		TextView textview = (TextView) view.findViewById(R.id.tv_dialog);
		textview.setText(result);
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();
	}

	public static void showPhotosAdapterToast(Context context, int selectNum) {
		// The count is formatted into the message, for example 3 gives "载入 3 张照片".
		String result = String.format("载入 %s 张照片", selectNum);
		showAdapterToast(context, result);
	}
}
