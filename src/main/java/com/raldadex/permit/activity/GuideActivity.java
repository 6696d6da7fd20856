/*
 * Shows a five-image onboarding carousel that advances itself, with buttons that either enter the
 * home screen for a logged-in user or open LoginActivity in register or login mode. Auto-advance
 * works across two threads: startPlay schedules a single-thread executor that increments
 * currrentItem and posts an empty message, and a main-thread Handler then moves the pager to that
 * index. closePlay tears both down and is called on touch-down, pause and destroy, while idle
 * scroll states and onRestart start it again. isBannerOpen makes repeated start or stop calls do
 * nothing. The static setGuideCode and isNeedGuide pair store the app version name in default
 * preferences, so the guide comes back after the version name changes.
 */
package com.raldadex.permit.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.raldadex.permit.GlobalData;
import com.raldadex.permit.R;
import com.raldadex.permit.SharedPreferencesUtils;
import com.raldadex.permit.activity.login.LoginActivity;
import com.raldadex.permit.activity.process.HomePageActivity;
import com.raldadex.permit.adapter.GuideAdapter;
import com.raldadex.permit.view.CirclePageIndicatorCycle;
import com.raldadex.permit.view.ScreenUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import quabelia.architecture.annotation.FindViewById;
import quabelia.architecture.common.Common;
import quabelia.architecture.utils.LogUtils;
import quabelia.architecture.utils.UnifiedFileUtils;

/**
 * 应用引导页面
 */
@SuppressLint("HandlerLeak")
public class GuideActivity extends FishBaseActivity {

	public static final boolean IS_USER_GUIDE = true;
	
	/**
	 * Bound by id from the guide layout through the FindViewById annotation; onCreate touches them
	 * only after addCenterView has set that layout.
	 */
	@FindViewById(id = R.id.btn_register)
	private Button mButtonRegiter;
	@FindViewById(id = R.id.btn_have)
	private Button mButtonLogin;
	@FindViewById(id = R.id.vp_pager_guide)
	private ViewPager mPager;

	private GuideAdapter mUserGuideAdapter;
	
	// 存放引导页的多张图片的ID
	private int[] CONTENT_IMAGES = { R.drawable.frame_1, R.drawable.frame_2,
		R.drawable.frame_3, R.drawable.frame_4, R.drawable.frame_5};

	/**
	 * Preference key whose value is the app version name recorded when the guide was last opened.
	 */
	public static final String GUIDE_CODE = "fish_guide_code";

	/**
	 * Runs the auto-advance tick on a background thread; null whenever the carousel is stopped.
	 */
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Seconds before the first tick and between later ticks.
	 */
	private long timeCircle = 4;
	 //当前轮播页  
	private int currrentItem;   
	/**
	 * True only between startPlay and closePlay, so a second startPlay cannot schedule another
	 * executor.
	 */
	private boolean isBannerOpen = false;
	 //定义Handler  
	private Handler handler;  

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		hideTopView();
		addCenterView(R.layout.guide, GuideActivity.class);
		
		// Logged-in users get one enter button. Setting the login button's height to 0 matters
		// because INVISIBLE alone would still reserve its space in the layout.
		if (GlobalData.isLogin()) {
			mButtonRegiter.setText(R.string.guide_experience);
			mButtonLogin.setVisibility(View.INVISIBLE);
			
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mButtonLogin.getLayoutParams();  
		    lp.height = 0;  
		    mButtonLogin.setLayoutParams(lp);
		} else {
			mButtonRegiter.setText(R.string.guide_register);
			mButtonLogin.setVisibility(View.VISIBLE);
		}

		mUserGuideAdapter = new GuideAdapter(this, CONTENT_IMAGES, null);
		mPager.setAdapter(mUserGuideAdapter);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// The indicator gets one dot per image. Its listener keeps currrentItem equal to the page
		// the user swiped to and restarts the carousel once scrolling settles.
		CirclePageIndicatorCycle mIndicatorOne = (CirclePageIndicatorCycle) findViewById(R.id.cpi_guide);
		mIndicatorOne.setCount(CONTENT_IMAGES.length);
		mIndicatorOne.setViewPager(mPager);
		mIndicatorOne.setAlpha(180);
		mIndicatorOne.setSnap(true);
		mIndicatorOne.setCentered(true);
		mIndicatorOne.setFillColor(getResources().getColor(R.color.fish_trip_red));
		mIndicatorOne.setStrokeColor(getResources().getColor(R.color.fish_color_gray));
		mIndicatorOne.setTypeId(1);
		mIndicatorOne.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The next tick then advances from the page on screen, not from the old counter
				// value.
				currrentItem = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Fires after every settled scroll; startPlay returns at once while already
				// running, so nothing stacks.
				if (state == ViewPager.SCROLL_STATE_IDLE)
					startPlay();
			}
		});
		//点击时，停止轮播  
        mPager.setOnTouchListener(new View.OnTouchListener() {  
            @Override  
            public boolean onTouch(View v, MotionEvent event) {  
                // Any touch-down stops auto-advance; returning false still lets the pager handle
                // the swipe.
                switch (event.getAction()) { 
                case MotionEvent.ACTION_DOWN:  
                	closePlay();
                    break;  
                default:  
                    break;  
              }  
              return false;  
             }  
        });
        
        //从2000 开始正中间 ，当然不是绝对的  
        currrentItem = 2000 - 2000 % CONTENT_IMAGES.length;  
        // The start index is rounded down to a multiple of the image count: with 5 images 2000 % 5
        // is 0, so the pager starts at 2000; with 3 it would start at 2000 - 2 = 1998.
        mPager.setCurrentItem(currrentItem);
        
		mButtonRegiter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (GlobalData.isLogin()) {
					enterApplication();
				} else {
					Intent intent = new Intent(GuideActivity.this, LoginActivity.class);
					// False means register mode. LoginActivity stores !false = true, then its
					// update() flips that to false before the screen shows.
					intent.putExtra(LoginActivity.IS_SHOW_LOGIN, false);
					startActivityForResult(intent, LoginActivity.LOGINACTIVITY);
				}
			}
		});
		// Same flow as the register button, but extra true leads LoginActivity to open in login
		// mode.
		mButtonLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (GlobalData.isLogin()) {
					enterApplication();
				} else {
					Intent intent = new Intent(GuideActivity.this, LoginActivity.class);
					intent.putExtra(LoginActivity.IS_SHOW_LOGIN, true);
					startActivityForResult(intent, LoginActivity.LOGINACTIVITY);
				}
			}
		});
		
		// The version is recorded as soon as the guide opens, so isNeedGuide is false on the next
		// launch whether or not the user went past this screen.
		setGuideCode();
		// The first page change comes after timeCircle seconds.
		startPlay();
	}
	
	/** 
     * 开始或重新开始轮播 
     */  
    private void startPlay() {
    	// With a single image nothing is scheduled and isBannerOpen stays false.
    	if (CONTENT_IMAGES.length > 1) {
			if(!isBannerOpen){
				if (null == handler) {
		            // Created lazily on the calling thread, which is the main thread here, so
		            // handleMessage moves the pager on the UI thread. It is rebuilt after
		            // closePlay clears it.
		            handler = new Handler() {
		                @Override
		                public void handleMessage(Message msg) {
		                	// The message carries no data; the index was already incremented by
		                	// the executor thread.
		                	mPager.setCurrentItem(currrentItem);  
		                }
		            };
		        }
				
				// A shut-down executor cannot take new tasks, which is why closePlay nulls the
				// field and a fresh one is created here.
				if (null == scheduledExecutorService) {
					scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
					scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
						@Override
						public void run() {
							++currrentItem;
							// closePlay may clear the field while a tick runs.
							Handler h = handler;
							if (h != null) {
								h.sendEmptyMessage(0);
							}
						}
					}, timeCircle, timeCircle, TimeUnit.SECONDS);
				}
				
				isBannerOpen = true;
			}
		}
   }

    /** 
     * 停止轮播。在onPause或onDestroy中应停止轮播，无论程序是否在后台运行。 
     */
    private void closePlay() {
    	// shutdown stops future ticks. Clearing both fields lets the next startPlay build a new
    	// executor and handler.
    	if (isBannerOpen) {
    		if (null != scheduledExecutorService) {
    			scheduledExecutorService.shutdown();
    		}
    		scheduledExecutorService = null;
			handler = null;
			isBannerOpen = false;
		}
    }
    
	@Override
	protected void onDestroy() {
		closePlay();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		closePlay();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Restarts the carousel stopped by onPause once the activity comes back from the stopped
		// state.
		startPlay();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While logged out, back goes to exitByDoubleClick and super is skipped, so the default
		// back action does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK && !GlobalData.isLogin()) {
			exitByDoubleClick();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Saves with commit, a synchronous write.
	 */
	private static final void setGuideCode() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Common.application);
		SharedPreferences.Editor editor =  sp.edit();
		editor.putString(GUIDE_CODE, UnifiedFileUtils.getAppVersionName());
		editor.commit();
	}
	
	/**
	 * True when nothing or an empty string is stored, or when the stored name differs from the
	 * running app's version name.
	 */
	public static final boolean isNeedGuide() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Common.application);
		return TextUtils.isEmpty(sp.getString(GUIDE_CODE, null)) 
				|| !sp.getString(GUIDE_CODE, null).equals(UnifiedFileUtils.getAppVersionName());
	}
	
	private void enterApplication() {
		
		// The status bar height is measured only if no positive value has been cached;
		// SplashActivity reads it back at the next launch.
		if (SharedPreferencesUtils.getBarHeight() <= 0) {
			SharedPreferencesUtils.saveBarHeight(ScreenUtils.getScreenBarHeight(this));
		}
		
    	Intent intent = new Intent(this, HomePageActivity.class);
    	startActivity(intent);
    	// Finishing keeps back on the home screen from returning here.
    	finish();
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from the login request enters the app. Any exception from
		// enterApplication is logged and swallowed, leaving the user on the guide.
		switch (requestCode) {
		case LoginActivity.LOGINACTIVITY:
			switch (resultCode) {
			case RESULT_OK:
				try {
					enterApplication();
				} catch (Exception e) {
					LogUtils.defaultLog(e);
				}
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public String getPageName() {
		return "应用引导页面";
	}
}
