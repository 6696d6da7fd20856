/*
 * Shows the photos of one order's tasks and lets the user retake or replace one, then saves it and
 * optionally uploads it. The static listTaskData fills a swipeable image pager, and each page
 * change reloads taskData through updateUi. The next button opens a two-page capture pager of
 * camera and gallery, ordered by the static WHERE. A shot or a gallery pick opens a preview in the
 * front layer, and confirming runs saveBitmap on a worker thread. That method writes the image to
 * the task's save path, updates and persists the order data in PListData.writeOrders, then calls
 * updateGlobeData to upload when upload mode is on.
 */
package com.raldadex.permit.activity.process;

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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldadex.permit.PListData;
import com.raldadex.permit.ProcessUtils;
import com.raldadex.permit.R;
import com.raldadex.permit.SharedPreferencesUtils;
import com.raldadex.permit.activity.FishBaseActivity;
import com.raldadex.permit.bean.PhotoCheck;
import com.raldadex.permit.bean.TaskData;
import com.raldadex.permit.http.AgentClient;
import com.raldadex.permit.http.HttpClient;
import com.raldadex.permit.imageloader.PhotosQueue;
import com.raldadex.permit.imageloader.SDImageLoader;
import com.raldadex.permit.plist.ParserPListUtils;
import com.raldadex.permit.plist.structure.ActualTask;
import com.raldadex.permit.plist.structure.WriteOrders;
import com.raldadex.permit.utils.AlertUtils;
import com.raldadex.permit.utils.ImageUtils;
import com.raldadex.permit.utils.MediaDAO;
import com.raldadex.permit.utils.StringUtils;
import com.raldadex.permit.view.CameraView;
import com.raldadex.permit.view.CirclePageIndicator;
import com.raldadex.permit.view.MaskView;
import com.raldadex.permit.view.ScreenUtils;
import com.raldadex.permit.Constant;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import quabelia.architecture.annotation.FindViewById;
import quabelia.architecture.utils.LogUtils;
import quabelia.architecture.utils.UnifiedFileUtils;

/**
 * The caller must fill listTaskData before starting this screen, because onCreate reads entry 0
 * through initTaskData.
 */
@SuppressLint({ "InflateParams", "InlinedApi" })
public class PhotoCheckActivity extends FishBaseActivity {

	// Intent extra keys read in onCreate: the person name substituted into each task question, and
	// whether a confirmed photo is uploaded at once.
	public static final String THE_PERSON_NAME = "the_person_name";
	public static final String IS_UPLOAD_NOW = "is_upload_now";
	
	// Extra keys that pick the order entry in PListData.writeOrders.dict, the person within that
	// order, and the page shown first in the image pager; each defaults to 0 when absent.
	public static final String TASK_ORDER_ID = "task_order_id";
	public static final String TASK_ORDER_ID_INDEX = "task_order_id_index";
	public static final String TASK_PICTURE_INDEX = "task_picture_index";
	
	public static final int CAMERA = 1;
	public static final int PHOTO = 2;

	// Static, so every instance shares it; onCreate resets it from preferences, and it decides
	// which source is page one of the capture pager.
	public static int WHERE = CAMERA;
	
	// The capture pager has exactly two pages: the preferred source on page one and the other
	// source on page two.
	private static final int PAGE_COUNT = 2;
	private static final int PAGE_ONE = 0;
	private static final int PAGE_TWO = 1;
	
	public static final int PHOTOACTIVITY = 1;
	
	// Task and photo pairs shown by this screen. The image pager has one page per entry, and
	// upload results write state and message back into the entry.
	public static ArrayList<PhotoCheck> listTaskData = new ArrayList<PhotoCheck>();
	
	@FindViewById(id = R.id.btn_left_show)
	private Button buttonLeft;
	@FindViewById(id = R.id.btn_right_show)
	private Button buttonRight;
	@FindViewById(id = R.id.view)
	private View view;
	@FindViewById(id = R.id.rly_photo_title)
	private RelativeLayout rlyTitle;
	// Set each time PhotoAdapter.initCamera inflates a camera page, so it refers to the most
	// recently built camera page.
	private CameraView cameraView;
	@FindViewById(id = R.id.rl_bar)
	private RelativeLayout bottomView;
	@FindViewById(id = R.id.iv_camera_done)
	private ImageView imageViewCamera;
	@FindViewById(id = R.id.tv_camera_title)
	private TextView textViewTitle;
	@FindViewById(id = R.id.btn_camera_cancle)
	private Button buttonBack;
	@FindViewById(id = R.id.btn_camera_photo)
	private Button buttonNext;
	@FindViewById(id = R.id.iv_camera_image)
	private ImageView imageViewSample;
	// Assigned only when a camera page is built for a signature task; the signature preview and
	// the saved signature are cropped against it.
	private MaskView maskView;
	@FindViewById(id = R.id.iv_camera_info)
	private ImageView imageViewWater;
	// Null until the first camera page is inflated, which is why showCameraView checks it.
	private ImageView imageFront;
	
	@FindViewById(id = R.id.tv_camera_icontitle)
	private TextView textViewSampTitle;
	@FindViewById(id = R.id.tv_camera_icontips)
	private TextView textViewTips;
	@FindViewById(id = R.id.btn_no)
	private Button buttonNo;
	@FindViewById(id = R.id.btn_ok)
	private Button buttonOk;
	
	@FindViewById(id = R.id.btn_camera_icon_cancle)
	private Button buttonCancle;
	@FindViewById(id = R.id.iv_check_sample)
	private ImageView imageViewIconSample;
	@FindViewById(id = R.id.iv_check_sample_i)
	private ImageView imageViewIcon;
	
	@FindViewById(id = R.id.btn_check_left)
	private Button buttonTitleBack;
	
	// Set by PhotoAdapter.initPhotoView; LoadCursorTask fills whichever grid was assigned last.
	private GridView grid;
	private PhotoAdapter adapter;
	private ImageAdapter adapterImage;
	private PhotoSelectCursorAdapter cursorAdapter;
	// Hold at most one entry each, the current gallery pick, because toggleTick clears them before
	// adding.
	private List<String> mListPath = new ArrayList<String>();
	private List<Integer> mListOpition = new ArrayList<Integer>();
	// Fields of the task currently shown (taskIndex); refreshed by initTaskData and updateUi and
	// read by the preview, save and upload steps.
	private TaskData taskData = new TaskData();
	@FindViewById(id = R.id.rl_middle)
	private RelativeLayout middle;
	
	@FindViewById(id = R.id.vp_photo)
	private ViewPager viewPager;
	@FindViewById(id = R.id.vp_photo_image)
	private ViewPager viewPagerImage;
	@FindViewById(id = R.id.cpi_photo)
	private CirclePageIndicator mIndicatorOne;
	private int taskIndex = 0;
	private String mainPersonName = "";
	
	private WriteOrders.Dict dict;
	
	// True while the viewing pager is shown and false while the capture pager is up; the back and
	// next buttons branch on it.
	private boolean isCheckImage = true;
	
	private boolean isCreated = false;
	
	private boolean isUploadNow = false;
	
	private int dictId;
	private int dictIndex;
	
	private int pictureIndex;
	
	// True when the current task's sample is "SignatureSample"; it turns on the camera mask, the
	// focus overlay and signature cropping.
	private boolean isShowFocus = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTopView();
		addCenterView(R.layout.photo_check, PhotoCheckActivity.class);
		addFrontView(R.layout.photo_check_front, PhotoCheckActivity.class);
		
		// WHERE is reset on every creation, so a preference change takes effect the next time the
		// screen opens.
		WHERE = SharedPreferencesUtils.isPhotoFromCamera() ? CAMERA : PHOTO;
		mainPersonName = getIntent().getStringExtra(THE_PERSON_NAME);
		isUploadNow = getIntent().getBooleanExtra(IS_UPLOAD_NOW, false);
		
		dictId = getIntent().getIntExtra(TASK_ORDER_ID, 0);
		dictIndex = getIntent().getIntExtra(TASK_ORDER_ID_INDEX, 0);
		pictureIndex= getIntent().getIntExtra(TASK_PICTURE_INDEX, 0);

		// The order entry selected by TASK_ORDER_ID; save and upload both read and modify it.
		dict = PListData.writeOrders.dict.get(dictId);
		// initTaskData must run before initView, because initView reads taskData.title and
		// taskData.sampleName right away.
		initTaskData(); 
		initView();
	}

	// Binds the pagers and the indicator and wires the shared buttons, whose meaning depends on
	// isCheckImage and the capture page.
	private void initView() {
		buttonTitleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		textViewTitle.setText(taskData.title);
		imageViewIconSample.setImageResource(ImageUtils.getResouceId(taskData.sampleName));
		adapterImage = new ImageAdapter();
		viewPagerImage.setAdapter(adapterImage);
		mIndicatorOne.setViewPager(viewPagerImage);
		mIndicatorOne.setAlpha(180);
		mIndicatorOne.setSnap(true);
		mIndicatorOne.setCentered(true);
		mIndicatorOne.setFillColor(getResources().getColor(R.color.fish_trip_red));
		mIndicatorOne.setStrokeColor(getResources().getColor(R.color.fish_color_gray));
		mIndicatorOne.setTypeId(1);
		// Each swipe in the image pager makes that page's task current through updateUi.
		mIndicatorOne.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				updateUi(position);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		showIndicator();
		
		// Opens on the picture requested by TASK_PICTURE_INDEX; initTaskData filled taskData from
		// entry 0.
		viewPagerImage.setCurrentItem(pictureIndex);
		adapter = new PhotoAdapter();
		viewPager.setAdapter(adapter);
		// isCheckImage still holds its initial true here, so the screen opens in viewing mode with
		// the capture pager invisible.
		if(isCheckImage) {
			showImageView();
			viewPagerImage.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.INVISIBLE);
		} else {
			switch (WHERE) {
			case CAMERA:
				showCameraView();
				break;
			case PHOTO:
				showPhotoView();
				break;
			}
			viewPagerImage.setVisibility(View.INVISIBLE);
			viewPager.setVisibility(View.VISIBLE);
		}
		imageViewCamera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Takes a picture on the latest camera page; the result arrives in onPictureTaken
				// and then savePhoto.
				cameraView.cameraPhoto();
			}
		});
		imageViewIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				imageViewSample.setImageResource(ImageUtils.getResouceId(taskData.sampleName));
				showSampleLayoutFront();
			}
		});
		
		buttonNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// In viewing mode this opens the capture pager; in capture mode it swaps between
				// the two source pages.
				if(isCheckImage) {
					showCameraPhotoViewPager(true);
				} else {
					switch (viewPager.getCurrentItem()) {
					case PAGE_ONE:
						setCurrentItem(PAGE_TWO);
						break;
					case PAGE_TWO:
						setCurrentItem(PAGE_ONE);
						break;
					}
				}
			}
		});
		
		buttonBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Viewing mode closes the screen, capture page one returns to viewing, and capture
				// page two goes back to page one.
				if(isCheckImage) {
					finish();
				} else {
					switch (viewPager.getCurrentItem()) {
					case PAGE_ONE:
						hideCameraPhotoViewPager(true);
						break;
					case PAGE_TWO:
						setCurrentItem(PAGE_ONE);
						break;
					}
				}
			}
		});
	}
	
	private void showIndicator() {
		// Dots are hidden when there are zero or one photos, since there is nothing to swipe to.
		if(adapterImage.getCount() <= 1) {
			mIndicatorOne.setVisibility(View.GONE);
		} else {
			mIndicatorOne.setVisibility(View.VISIBLE);
		}
	}

	@SuppressWarnings("deprecation")
	private void showOpenPhoto() {
		// Asks only when gallery reading is turned off. Consenting saves the flag and reloads the
		// gallery cursor; declining just closes the dialog, and LoadCursorTask then returns no
		// cursor.
		if(!SharedPreferencesUtils.isCanReadPhoto()) {
			AlertUtils.showDialog(PhotoCheckActivity.this, 0, "您设置了不允许访问相册，是否立即开启？",
					"取消","允许访问",
					new AlertUtils.OnClickListenerDialog() {
						
						@Override
						public void onClick(Dialog dialog, View v, String value) {
							dialog.dismiss();
						}
					},
					new AlertUtils.OnClickListenerDialog() {
						
						@Override
						public void onClick(Dialog dialog, View v, String value) {
							SharedPreferencesUtils.saveCanReadPhoto(true);
							new LoadCursorTask().execute();
							dialog.dismiss();
						}
					}, false);
		}
	}
	
	@SuppressWarnings("deprecation")
	private void updateGlobeData(final String path, final int index) {
		// Does nothing unless IS_UPLOAD_NOW was set. It uploads the file at path for the chosen
		// order and person, and the last argument flags person index 1.
		if(isUploadNow) {
			showProgress("上传中...");
			AgentClient.synchronizedFileAttendenceOne(
					new HttpClient.HttpClientInterface() {
						
						@Override
						public void onProgress(int progress, int length) {
						}
						
						@Override
						public void onHttpSuccess(int tag, String result) {
							// Error entries are keyed by the person's AttId, except that person
							// index 1 uses the key "ec", matching the flag sent with the upload.
							String attId = dict.People.get(dictIndex).AttId;
							if(dictIndex == 1) {
								attId = "ec";
							}
							HashMap<String, String> errors = dict.Errors.get(attId);
							// With no pending errors for this person, only the success toast is
							// shown and no order data changes.
							if(errors == null || errors.isEmpty()) {
								hideProgress();
								AlertUtils.showToast(PhotoCheckActivity.this, "上传成功");
								return;
							}
							// Drops this photo's error, keyed by its file name trimmed by
							// StringUtils.deleteEnd. The person's entry is removed when it becomes
							// empty, so dict.Errors empties only after every person's errors are
							// cleared.
							errors.remove(StringUtils.deleteEnd(ImageUtils.getPathFileName(path)));
							dict.Errors.remove(attId);
							if(!errors.isEmpty())
								dict.Errors.put(attId, errors);
							boolean isUpdateOrder = false;
							// Once no errors remain, the order moves to "dayu_check" and the
							// person is marked submitted; the progress dialog then stays open
							// until updateOrderState answers.
							if(dict.Errors.isEmpty()) {
								dict.Progress = "dayu_check";
								dict.People.get(dictIndex).HasSubmitted = true;
								isUpdateOrder = true;
							}
							dict.People.get(dictIndex).UploadedTaskItems.add(StringUtils.getEndString(path));
							// Persists the whole order list, including the changes above, before
							// the UI is touched.
							ParserPListUtils.writeOrdersPList(PListData.writeOrders);
							// List and view changes are posted to the UI thread; the bar refreshes
							// only if the user is still on the uploaded photo.
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									listTaskData.get(index).photo.message = "";
									// State 1 with an empty message falls into the default branch
									// of updateImage, which shows a review label.
									listTaskData.get(index).photo.state = 1;
									if(taskIndex == index) {
										updateUi(index);
									}
								}
							});
							if(isUpdateOrder) {
								AgentClient.updateOrderState(
										new HttpClient.HttpClientInterface() {
											
											@Override
											public void onProgress(int progress, int length) {
											}
											
											@Override
											public void onHttpSuccess(int tag, String result) {
												hideProgress();
											}
											
											@Override
											public void onHttpFailed(int tag, int code) {
												hideProgress();
											}
										}, 0, PListData.writeOrders.dict.get(dictId).TwpOrderId);
							} else {
								hideProgress();
							}
							
							// This toast shows whether or not an order state update is still
							// pending.
							AlertUtils.showToast(PhotoCheckActivity.this, "上传成功");
						}
						
						@Override
						public void onHttpFailed(int tag, int code) {
							hideProgress();
							AlertUtils.showToast(PhotoCheckActivity.this, "上传失败");
						}
					},
					PListData.writeOrders.dict.get(dictId).TwpOrderId,
					PListData.writeOrders.dict.get(dictId).People.get(dictIndex).TwpAttId,
					path, 0, dictIndex == 1);
		}
	}
	
	public boolean isCreated() {
		// True once initTaskData has run.
		return isCreated;
	}
	
	/**
	 *  显示图片查看
	 */
	private void showImageView() {
		// Viewing mode: transparent bars, shutter hidden, and the next button turned into a retake
		// icon.
		rlyTitle.setBackgroundColor(getResources().getColor(R.color.fish_color_transparent));
		bottomView.setBackgroundColor(getResources().getColor(R.color.fish_color_transparent));
		showIndicator();
		imageViewCamera.setVisibility(View.INVISIBLE);
		buttonNext.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_recamera, 0);
		buttonNext.setText("");
		buttonBack.setText(R.string.fish_back);
		updateImage();
	}
	
	private void updateImage() {
		// Only upload mode changes the middle bar, and taskData.state picks the layout. States 5
		// and 2 and any unlisted state (1 after an upload, for example) show a review label with
		// only the title back button; 3 and 4 show the sample icons, the retake controls and the
		// error message in red.
		if(isUploadNow) {
			middle.setVisibility(View.VISIBLE);
			switch (taskData.state) {
			default:
				imageViewIconSample.setVisibility(View.INVISIBLE);
				imageViewIcon.setVisibility(View.INVISIBLE);
				
				buttonTitleBack.setVisibility(View.VISIBLE);
				buttonBack.setVisibility(View.GONE);
				buttonNext.setVisibility(View.GONE);
				buttonLeft.setBackgroundResource(R.drawable.btn_black);
				buttonLeft.setText("大鱼审核中");
				buttonRight.setVisibility(View.GONE);
				view.setVisibility(View.GONE);
				break;
			case 5:
				imageViewIconSample.setVisibility(View.INVISIBLE);
				imageViewIcon.setVisibility(View.INVISIBLE);
				
				buttonTitleBack.setVisibility(View.VISIBLE);
				buttonBack.setVisibility(View.GONE);
				buttonNext.setVisibility(View.GONE);
				buttonLeft.setBackgroundResource(R.drawable.btn_black);
				buttonLeft.setText("审核中");
				buttonRight.setVisibility(View.GONE);
				view.setVisibility(View.GONE);
				break;
			case 2:
				imageViewIconSample.setVisibility(View.INVISIBLE);
				imageViewIcon.setVisibility(View.INVISIBLE);
				
				buttonTitleBack.setVisibility(View.VISIBLE);
				buttonBack.setVisibility(View.GONE);
				buttonNext.setVisibility(View.GONE);
				buttonLeft.setBackgroundResource(R.drawable.btn_black);
				buttonLeft.setText("移民署审核中");
				buttonRight.setVisibility(View.GONE);
				view.setVisibility(View.GONE);
				break;
			case 4:
			case 3:
				imageViewIconSample.setVisibility(View.VISIBLE);
				imageViewIcon.setVisibility(View.VISIBLE);
				
				buttonTitleBack.setVisibility(View.GONE);
				buttonBack.setVisibility(View.VISIBLE);
				buttonNext.setVisibility(View.VISIBLE);
				buttonLeft.setBackgroundResource(R.drawable.btn_red_own);
				buttonLeft.setText(taskData.message);
				buttonRight.setVisibility(View.GONE);
				view.setVisibility(View.GONE);
				break;
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	private void showCameraView() {
		// Capture mode with the camera: the middle bar is hidden, the bottom bar is half
		// transparent and the shutter is shown.
		middle.setVisibility(View.GONE);
		rlyTitle.setBackgroundColor(getResources().getColor(R.color.fish_color_transparent));
		bottomView.setBackgroundColor(getResources().getColor(R.color.fish_half_transparent));
		mIndicatorOne.setVisibility(View.GONE);
		imageViewCamera.setVisibility(View.VISIBLE);
		buttonNext.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		buttonNext.setText(R.string.camera_photo);
		buttonBack.setText(R.string.camera_cancle);
		// The focus overlay follows the current task, because the camera page may have been built
		// for another one.
		if(imageFront != null) {
			imageFront.setVisibility(isShowFocus ? View.VISIBLE : View.GONE);
		}
	}

	@SuppressWarnings("deprecation")
	private void showPhotoView() {
		middle.setVisibility(View.GONE);
		showOpenPhoto();
		rlyTitle.setBackgroundColor(getResources().getColor(R.color.fish_title_bar));
		bottomView.setBackgroundColor(getResources().getColor(R.color.fish_half_transparent));
		mIndicatorOne.setVisibility(View.GONE);
		imageViewCamera.setVisibility(View.INVISIBLE);
		buttonNext.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		buttonNext.setText(R.string.photo_camera);
		buttonBack.setText(R.string.camera_cancle);
	}
	
	/**
	 * 显示viewPager
	 */
	public void showCameraPhotoViewPager(boolean isAnimation) {
		// Clearing isCheckImage switches the back and next buttons to capture behaviour before the
		// bars are restyled.
		isCheckImage = false;
		switch (WHERE) {
		case CAMERA:
			showCameraView();
			break;
		case PHOTO:
			showPhotoView();
			break;
		}
		viewPager.setVisibility(View.VISIBLE);
		// Rebuilds the camera page for the photo shown now, so a signature gets its mask.
		adapter.notifyDataSetChanged();
		// Always starts on page one, the preferred source.
		viewPager.setCurrentItem(PAGE_ONE);
		if(isAnimation) {
			viewPager.startAnimation(AnimationUtils.loadAnimation(this, R.anim.in_from_right)); 
		}
	}
	
	/**
	 * 隐藏viewPager
	 */
	public void hideCameraPhotoViewPager(boolean isAnimation) {
		
		// Acts only while the capture pager is visible, so repeated calls (such as after a save)
		// do nothing.
		if(viewPager.getVisibility() == View.VISIBLE) {
			isCheckImage = true;
			showImageView();
			if(isAnimation) {
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.out_to_right);
				animation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation arg0) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation arg0) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation arg0) {
						// The pager is hidden only after the slide-out ends, so the animation
						// stays visible.
						viewPager.clearAnimation();
						viewPager.setVisibility(View.GONE);
					}
				});
				viewPager.startAnimation(animation); 
			} else {
				viewPager.setVisibility(View.GONE);
			}
		}
	}

	// Always loads entry 0, whatever TASK_PICTURE_INDEX says; an empty listTaskData makes get(0)
	// throw. It also sets isCreated.
	public void initTaskData() {
		isCreated = true;
		taskIndex = 0;
		final ActualTask item = listTaskData.get(taskIndex).task;
		taskData.savePath = listTaskData.get(taskIndex).photo.path;
		taskData.title = ProcessUtils.changeName(mainPersonName, item.Question);
		taskData.sampleName = item.Sample;
		// An exact, case-sensitive match decides the signature handling for the whole capture
		// flow.
		isShowFocus = "SignatureSample".equals(item.Sample);
		taskData.tips = item.Tips;
		
		taskData.state = listTaskData.get(taskIndex).photo.state;
		taskData.message = listTaskData.get(taskIndex).photo.message;
	}
	
	/**
	 * 显示 图标
	 */
	@SuppressWarnings("deprecation")
	private void showSampleLayoutFront() {
		// Shows the front layer as a sample viewer: the preview controls are hidden, the title is
		// shown, tips appear only when non-empty, and the back view is disabled until cancel.
		imageViewWater.setVisibility(View.GONE);
		buttonNo.setVisibility(View.GONE);
		buttonOk.setVisibility(View.GONE);
		showFrontView();
		buttonCancle.setVisibility(View.VISIBLE);
		textViewSampTitle.setVisibility(View.VISIBLE);
		textViewTips.setVisibility(View.VISIBLE);
		textViewSampTitle.setText(taskData.title);
		if(TextUtils.isEmpty(taskData.tips)) {
			textViewTips.setVisibility(View.GONE);
		} else {
			textViewTips.setVisibility(View.VISIBLE);
			textViewTips.setText(taskData.tips);
		}
		buttonCancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideTheFrontView();
			}
		});
		setEnabledBackView(false);
	}

	@SuppressWarnings("deprecation")
	private void showChoiceLayoutFront() {
		// Shows the front layer as a preview confirmation; the retry label is picked by the pager
		// page index.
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
	
	@SuppressWarnings("deprecation")
	public void setCurrentItem(int page) {
		// Maps the page index to a source through WHERE. With the camera preferred, page one is
		// the camera and page two the gallery; with the gallery preferred it is the reverse. The
		// bars are restyled before the pager moves.
		switch (WHERE) {
		case CAMERA:
			switch (page) {
			case PAGE_ONE:
				showCameraView();
				break;
			case PAGE_TWO:
				showPhotoView();
				break;
			}
			break;
		case PHOTO:
			switch (page) {
			case PAGE_ONE:
				showPhotoView();
				break;
			case PAGE_TWO:
				showCameraView();
				break;
			}
			break;
		}
		viewPager.setCurrentItem(page);
	}

	// Fills the same fields as initTaskData for the given position and also refreshes the title,
	// the sample icon and the middle bar; position must be a valid index into listTaskData.
	private void updateUi(final int position) {
		final ActualTask item = listTaskData.get(position).task;
		// taskIndex is what the upload callback compares against to decide whether the visible bar
		// needs refreshing.
		taskIndex = position;
		taskData.savePath = listTaskData.get(taskIndex).photo.path;
		taskData.title = ProcessUtils.changeName(mainPersonName, item.Question);
		taskData.sampleName = item.Sample;
		isShowFocus = "SignatureSample".equals(item.Sample);
		taskData.tips = item.Tips;
		
		taskData.state = listTaskData.get(taskIndex).photo.state;
		taskData.message = listTaskData.get(taskIndex).photo.message;
		if(textViewTitle != null) {
			textViewTitle.setText(taskData.title);
		}
		if(imageViewIconSample != null) {
			imageViewIconSample.setImageResource(ImageUtils.getResouceId(taskData.sampleName));
		}
		updateImage();
	}
	
	// Path of the last camera shot; hideTheFrontView passes it to ImageUtils.deleteImageToSystem
	// whenever it is non-empty. toggleTick clears it so that a gallery pick is not passed there.
	private String savePath = "";
	
	@SuppressWarnings("deprecation")
	private void savePhoto(byte[] bytes, Camera camera) {
		// Null data does nothing and shows no progress.
		if (bytes != null) {
			showImageProgress();
			int or = CameraView.getOritation(this);
			// The file name joins the orientation from CameraView, "@" and the current
			// milliseconds; an orientation of 90 gives "90@<millis>.jpg".
			String imageFileName = or + "@"
					+ System.currentTimeMillis()
					+ ".jpg";
			String path = UnifiedFileUtils.getImagePath() + "/" + imageFileName;
			try (OutputStream outputStream = getContentResolver()
						.openOutputStream(Uri.fromFile(new File(path)))) {
				outputStream.write(bytes);
			} catch (Exception e) {
				LogUtils.defaultLog(e);
			} finally {
				// Runs in finally, so the gallery insert, savePath and the preview happen even if
				// opening or writing the file threw.
				ImageUtils.insertImageToSystem(path, imageFileName);
				savePath = path;
				updateSampleImage(path, true);
			}
		}
	}
	
	/**
	 * 更新图片
	 * @param path
	 * @param isCamera
	 */
	private void updateSampleImage(final String path, boolean isCamera) {
		// A gallery pick (false) shows progress and the front layer with the back view disabled. A
		// camera shot already showed progress in savePhoto and only needs the choice layout.
		if(isCamera == false) {
			showImageProgress();
			showTheFrontView();
		} else {
			showChoiceLayoutFront();
		}
		// Clears the previous preview before the asynchronous load fills it.
		imageViewSample.setImageResource(R.color.fish_color_transparent);
		SDImageLoader.getInstance().displayImageUpdate(path, imageViewSample, Constant.defaultBitmapSize, new PhotosQueue.PhotoToLoad.CallBackInterface() {
			
			@Override
			public void update(ImageView imageView, Bitmap bitmap) {
				// Signature photos are previewed cropped against the mask on a white background,
				// as they will be saved.
				if(isShowFocus) {
					imageView.setImageBitmap(ProcessUtils.getSignImage(bitmap, maskView));
					imageView.setBackgroundColor(Color.WHITE);
				} else {
					imageView.setImageBitmap(bitmap);
				}
				imageViewWater.setVisibility(View.VISIBLE);
			}
		});
		// The listeners capture this path, so confirm saves the image that was just previewed.
		buttonOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveBitmap(path);
			}
		});
		buttonNo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideTheFrontView();
			}
		});
	}

	/**
	 * 保存本地照片
	 *
	 */
	private void saveBitmap(final String path) {
		// The decode and file writes run on a worker thread; the order changes and the upload
		// follow the local save.
		showProgress();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// A signature is cropped against the mask and saved with saveDegreeBitmap; any
				// other image is decoded and written to the task's save path.
				if("SignatureSample".equals(taskData.sampleName)) {
					ImageUtils.saveDegreeBitmap(
							ProcessUtils.getSignImage(SDImageLoader.getInstance().getBitmap(path, Constant.defaultBitmapSize), maskView),
							taskData.savePath);
				} else {
					ImageUtils.saveBitmap(
							SDImageLoader.getInstance().getBitmap(path, Constant.defaultBitmapSize),
							taskData.savePath);
				}
				// Reads back the file just written and saves it once more to the same path.
				final String savePath = taskData.savePath;
				ImageUtils.saveBitmap(
						SDImageLoader.getInstance().getBitmap(savePath, Constant.defaultBitmapSize),
						taskData.savePath);
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Closes the preview (deleting a camera temp file through
						// hideTheFrontView), returns to viewing mode and rebuilds the image pages
						// to show the new file.
						hideTheFrontView();
						hideCameraPhotoViewPager(true);
						adapterImage.notifyDataSetChanged();
					}
				});
				
				// A replaced photo marks the person not submitted and removes the item from the
				// uploaded list before persisting; a later successful upload adds it back.
				dict.People.get(dictIndex).HasSubmitted = false;
				dict.People.get(dictIndex).UploadedTaskItems.remove(StringUtils.getEndString(savePath));
				ParserPListUtils.writeOrdersPList(PListData.writeOrders);
				
				hideProgress();
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Posted so the upload starts on the UI thread; it reads taskData and
						// taskIndex as they are at that moment.
						updateGlobeData(taskData.savePath, taskIndex);
					}
				});
			}
		}).start();
	}
	
	// Capture pager. Because getItemPosition returns POSITION_NONE, every notifyDataSetChanged
	// reinflates both pages and restarts the gallery load.
	class PhotoAdapter extends PagerAdapter {
		
		private LayoutInflater mLayoutInflater;

		public PhotoAdapter() {
			mLayoutInflater = LayoutInflater.from(PhotoCheckActivity.this);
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
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == (View) arg1;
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
		 * Builds the page for a position according to WHERE; a position other than 0 or 1 gets an
		 * empty View.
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
			return new View(PhotoCheckActivity.this);
		}
		
		/**
		 * Overwrites the shared cameraView and imageFront fields, so the activity always drives
		 * the newest camera page.
		 */
		private View initCamera(int position) {
			View view = mLayoutInflater.inflate(R.layout.camera, null);
			cameraView = (CameraView) view.findViewById(R.id.sfv_camera);
			
			imageFront = (ImageView) view.findViewById(R.id.iv_camera_front);
			imageFront.setVisibility(isShowFocus ? View.VISIBLE : View.GONE);
			
			cameraView.setCameraInterface(new CameraView.CameraInterface() {
				
				@Override
				public void onShutter() {
				}
				
				@Override
				public void onPictureTaken(byte[] bytes, Camera camera) {
					savePhoto(bytes, camera);
				}
				
				@Override
				public void onAutoFocus(boolean arg0, Camera arg1) {
				}
			});
			// The mask is set up only for signature tasks; otherwise maskView keeps any earlier
			// value.
			if(isShowFocus) {
				maskView = (MaskView) view.findViewById(R.id.mv_camera_mask);
				view.findViewById(R.id.rly_camera_mask).setVisibility(View.VISIBLE);
			}
			return view;
		}
		
		private View initPhotoView(int position) {
			
			View view = mLayoutInflater.inflate(R.layout.local_photo, null);
			grid = (GridView) view.findViewById(R.id.gv_gridView_up);
			// Each gallery page starts its own cursor load into the grid assigned just above.
			new LoadCursorTask().execute();
			return view;
		}
	}
	
	// Viewing pager, with one page per listTaskData entry, each showing that entry's saved photo.
	class ImageAdapter extends PagerAdapter {
		
		private LayoutInflater mLayoutInflater;

		public ImageAdapter() {
			mLayoutInflater = LayoutInflater.from(PhotoCheckActivity.this);
		}
		
		@Override
		public int getCount() {
			return listTaskData != null ? listTaskData.size() : 0;
		}
		
		@Override
		public int getItemPosition(Object object) {
		    return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == (View) arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = mLayoutInflater.inflate(R.layout.photo_image_item, null);
			ImageView image = (ImageView) view.findViewById(R.id.iv_image_photo);
			final String path = listTaskData.get(position).photo.path;
			// When StringUtils.getEndString of the path is "Signature", the loader gets the
			// showDegree option.
			if("Signature".equals(StringUtils.getEndString(path))) {
				SDImageLoader.getInstance().displayImageUpdate(path, image, Constant.defaultBitmapSize, Constant.TaskName.SpecialTask.showDegree);
			} else {
				SDImageLoader.getInstance().displayImageUpdate(path, image, Constant.defaultBitmapSize);
			}
			((ViewPager) container).addView(view, 0);
			return view;
		}
	}
	
	// Caches the thumbnail and tick views of a grid cell so that bindView skips the lookups.
	static class ViewHolder {
		public ImageView image;
		public ImageView tick;
	}
	
	// Gallery grid backed by a MediaStore cursor. The selection is held in tick, keyed by cursor
	// position, and holds at most one entry.
	class PhotoSelectCursorAdapter extends CursorAdapter implements
			AbsListView.OnScrollListener {
		public final String TAG = PhotoSelectCursorAdapter.class
				.getSimpleName();

		public HashMap<Integer, String> tick;

		private final int dataIndex;
		private LayoutInflater inflater = null;

		private boolean shouldLoadImages = true;

		@SuppressLint("UseSparseArrays")
		public PhotoSelectCursorAdapter(Context context, Cursor c) {
			super(context, c);

			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// The DATA column holds each image's file path; its index is read once because every
			// row shares it.
			dataIndex = c.getColumnIndex(MediaStore.Images.Media.DATA);

			tick = new HashMap<Integer, String>();
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			String imgPath = cursor.getString(dataIndex);

			ViewHolder holder = (ViewHolder) view.getTag();

			holder.image.setTag(imgPath);
			holder.tick.setTag(cursor.getPosition());
			holder.image.setImageResource(R.drawable.bg_loading);

			// While shouldLoadImages is false the loader gets a null path, so no image loads for
			// that cell.
			if (shouldLoadImages) {
				SDImageLoader.getInstance().displayImage(imgPath, holder.image);
			} else {
				SDImageLoader.getInstance().displayImage(null, holder.image);
			}

			// Each cell is a third of the screen width minus 2 pixels; a 1080-pixel screen gives
			// 358 by 358.
			holder.image
					.setLayoutParams(new RelativeLayout.LayoutParams(ScreenUtils
							.getScreenWidth() / 3 - 2, ScreenUtils
							.getScreenWidth() / 3 - 2));
			holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);

			// The selected cell is dimmed to alpha 150 and shows the tick; every other cell is
			// opaque on black.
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

		/**
		 * Moves the adapter's shared cursor, so the position must be within the cursor's row
		 * count.
		 */
		@Override
		public String getItem(int position) {
			Cursor cursor = this.getCursor();
			cursor.moveToPosition(position);
			return cursor.getString(dataIndex);
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		/**
		 * Image loading is paused while touching or flinging and resumes with a full rebind when
		 * scrolling stops.
		 */
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				shouldLoadImages = true;
				this.notifyDataSetChanged();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				shouldLoadImages = false;
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				shouldLoadImages = false;
				break;
			default:
				break;
			}
		}

		public ArrayList<String> getSelectedFilePaths() {
			ArrayList<String> photos = new ArrayList<String>();

			for (String file : tick.values()) {
				photos.add(file);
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
		 * Single selection: tapping a new position clears the old one and selects it, unless the
		 * loader reports a null bitmap for it, in which case nothing is selected and no preview
		 * opens. Tapping the selected cell keeps it and opens its preview again.
		 */
		public void toggleTick(int position) {
			String imgPath = getItem(position);

			boolean isNullBitmap = SDImageLoader.getInstance().isNullBitmap(imgPath);

			if (!tick.containsKey(position)) {
				mListPath.clear();
				mListOpition.clear();
				tick.clear();
				if(!isNullBitmap) {
					mListPath.add(imgPath);
					mListOpition.add(position);
					tick.put(position, imgPath);
				}
			}
			notifyDataSetChanged();
			if(!isNullBitmap) {
				// Cleared so that backing out of a gallery preview passes nothing to
				// deleteImageToSystem.
				savePath = "";
				updateSampleImage(imgPath, false);
			}
		}
	}
	
	// Shows message in a centered short toast built from the local_picture_load layout.
	public static void showAdapterToast(Context mActivity, String message) {
		View view = LayoutInflater.from(mActivity).inflate(
				R.layout.local_picture_load, null);
		TextView contextTextView = (TextView) view.findViewById(R.id.tv_dialog);
		contextTextView.setText(message);
		Toast toast = new Toast(mActivity);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();
	}

	public static void showPhotosAdapterToast(Context mActivity, int size) {
		// For example, a size of 12 becomes the message with 12 inserted in place of %s.
		String message = String.format("载入 %s 张照片", size);
		showAdapterToast(mActivity, message);
	}
	
	private class LoadCursorTask extends AsyncTask<Void, Void, Cursor> {
		@Override
		protected Cursor doInBackground(Void... arg0) {
			// The query runs off the main thread; when gallery reading is turned off it returns
			// null and nothing is loaded.
			if(SharedPreferencesUtils.isCanReadPhoto()) {
				return MediaDAO.getAllMediaPhotos(getApplicationContext());
			} else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Cursor result) {
			try {
				super.onPostExecute(result);
				
				if(result != null) {
					// An empty result shows a toast and closes the cursor, and the grid keeps its
					// current adapter.
					if (!result.moveToFirst()) {
						AlertUtils.showToast(PhotoCheckActivity.this, "手机中没有图片，不能进行此操作！");
						result.close();
					} else {
						// The adapter of a replaced gallery page gives up its cursor.
						if (cursorAdapter != null) {
							cursorAdapter.getCursor().close();
						}
						cursorAdapter = new PhotoSelectCursorAdapter(
								PhotoCheckActivity.this, result);
						// Binds to the grid assigned by the most recent initPhotoView.
						grid.setAdapter(cursorAdapter);
						grid.setOnItemClickListener(new OnMultiSelectGridItemClickListener());
					}
				}
				
			} catch (Exception e) {
				LogUtils.defaultLog(e);
			}
		}

	}
	
	public void doOnItemClic(int position) {
		// Assumes a cursor adapter exists, which holds because the click listener is attached only
		// together with it.
		cursorAdapter.toggleTick(position);
	}
	
	private final class OnMultiSelectGridItemClickListener implements
	AdapterView.OnItemClickListener {

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		doOnItemClic(position);

	}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the gallery cursor held by the adapter when the screen is destroyed.
		if (cursorAdapter != null) {
			Cursor cursor = cursorAdapter.getCursor();
			if (cursor != null) {
				cursor.close();
			}
			cursorAdapter = null;
			System.gc();
		}
	}
	
	private void showTheFrontView() {
		// Front layer as a confirmation, with the controls behind it disabled.
		showChoiceLayoutFront();
		setEnabledBackView(false);
	}
	
	public void hideTheFrontView() {
		// A non-empty savePath goes to ImageUtils.deleteImageToSystem before the controls are
		// re-enabled and the layer slides away.
		if(!TextUtils.isEmpty(savePath))
			ImageUtils.deleteImageToSystem(savePath);
		setEnabledBackView(true);
		hideFrontView();
	}

	@Override
	public void showFrontView() {
		// layoutFront comes from the base class; it slides in from the right.
		layoutFront.setVisibility(View.VISIBLE);
		layoutFront.startAnimation(
				// 设置动画效果
				AnimationUtils.loadAnimation(this, R.anim.in_from_right)); 
	}

	@Override
	public void hideFrontView() {
		// The layer slides out to the left and is hidden only when the animation ends.
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.out_to_left);
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				layoutFront.clearAnimation();
				layoutFront.setVisibility(View.GONE);
			}
		});
		layoutFront.startAnimation(animation); 
	}

	// Each view is null-checked because some, such as grid, exist only after their page is built.
	public void setEnabledBackView(boolean isEnabled) {
		if(grid != null)
			grid.setEnabled(isEnabled);
		if(imageViewCamera != null)
			imageViewCamera.setEnabled(isEnabled);
		if(imageViewIcon != null)
			imageViewIcon.setEnabled(isEnabled);
		if(buttonBack != null)
			buttonBack.setEnabled(isEnabled);
		if(buttonNext != null)
			buttonNext.setEnabled(isEnabled);
	}
	
	@Override
	public String getPageName() {
		return "查看照片";
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean back = true;
		// Back closes an open front layer first; only when none is open does the base class handle
		// the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && layoutFront.getVisibility() == View.VISIBLE) {
			hideTheFrontView();
			back = false;
		} else {
			back = super.onKeyDown(keyCode, event);
		}
		
		return back;
	}
}
