/*
 * Gives every page a shared frame built from the base layout: a title bar plus center, bottom and
 * full-screen front areas that subclasses fill through the addXxxView methods and style through
 * the title setters. It also owns the page's loading dialogs and moves show and hide calls from
 * any thread onto the UI thread. For the main loading dialog, a counter keeps the dialog up until
 * every show has been matched by a hide. HTTP callbacks arrive off the UI thread, are reposted to
 * it, and end in the overridable onHttpSuccessUI, onHttpFailedUI and onProgressUI hooks. Pages
 * other than SplashActivity listen for a shared broadcast that lets any one of them close or
 * redirect the rest.
 */
package com.raldadex.permit.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.raldadex.permit.Constant;
import com.raldadex.permit.ProcessUtils;
import com.raldadex.permit.R;
import com.raldadex.permit.activity.login.LoginActivity;
import com.raldadex.permit.activity.process.ApplyMaterialsActivity;
import com.raldadex.permit.activity.process.FishWebView;
import com.raldadex.permit.activity.process.HomePageActivity;
import com.raldadex.permit.http.HttpClient;
import com.raldadex.permit.utils.AlertUtils;
import com.raldadex.permit.view.CustomToast;
import com.raldadex.permit.view.ProgressLoading;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import quabelia.architecture.annotation.FindViewById;
import quabelia.architecture.base.BaseActivity;
import quabelia.architecture.utils.LogUtils;
import quabelia.architecture.utils.ScreenUtils;

public abstract class FishBaseActivity extends BaseActivity implements
		HttpClient.HttpClientInterface {

	/**
	 * Name passed to MobclickAgent.onPageStart in onResume and to onPageEnd in onPause, so a
	 * page's start and end are matched by this string.
	 */
	public abstract String getPageName();

	/**
	 * Created and registered on the first onResume and unregistered in onDestroy; it stays null
	 * for SplashActivity, which never registers one.
	 */
	private UpdateReceiver receiver;

	/* 顶部区域 */
	@FindViewById(id = R.id.rll_base_top)
	public ViewGroup layoutTop;// 顶部文字

	/* 中间区域 */
	@FindViewById(id = R.id.rll_base_center)
	public RelativeLayout layoutCenter;// 中间

	/* 底部区域 */
	@FindViewById(id = R.id.rll_base_bottom)
	public RelativeLayout layoutBottom;// 底部

	/* 前端区域 */
	@FindViewById(id = R.id.rll_base_front)
	public RelativeLayout layoutFront;// 前端

	@FindViewById(id = R.id.btn_title)
	public Button topTitle; // 头部标题

	@FindViewById(id = R.id.view_base_line)
	public View topLine; // 头部线

	@FindViewById(id = R.id.btn_title_left)
	public Button topLeftView; // 头部左边按钮

	@FindViewById(id = R.id.btn_title_right)
	public Button topRightView; // 头部右边按钮

	/**
	 * topView, centerView, bottomView and frontView hold the last view inflated by the matching
	 * addXxxView call, and each call replaces the previous one.
	 */
	public View topView; // 头部正文

	public View centerView; // 中间正文

	public View bottomView; // 底部正文

	public View frontView; // 全屏正文

	/**
	 * Image progress dialog, separate from the counted loading dialog below: it is built lazily,
	 * and one hideImageProgress dismisses it however many shows came before.
	 */
	private ProgressLoading dialogImage; // 进度条

	private ProgressLoading dialog;
	/**
	 * Used only as a counter of unmatched showProgress calls; the stored strings are never read,
	 * only the list size matters.
	 */
	private ArrayList<String> dialogList = new ArrayList<String>();
	private CustomToast loading;// 跳转等待进度条

	private FishWebView fishWebView; // 常见问题页面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before any content is set, so it comes ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.base);
		// topLeftView belongs to the base layout, so it is wired only after setContentView; its
		// clicks reach onClick below, which finishes the page.
		topLeftView.setOnClickListener(this);
		ProcessUtils.initWriteOrders();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Also runs in onCreate, so on a fresh launch initWriteOrders runs twice: once from
		// onCreate and once from the onStart that follows.
		ProcessUtils.initWriteOrders();
	}

	@Override
	public void onClick(View v) {
		// Only the left title button is handled here; every other id falls through to
		// BaseActivity.onClick.
		switch (v.getId()) {
		case R.id.btn_title_left:
			finish();
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getPageName()); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
		// SplashActivity is left out of the broadcast, so close and redirect messages never finish
		// it.
		if (!(this instanceof SplashActivity)) {
			/* 接收Activity通知 */
			IntentFilter filter = new IntentFilter(Constant.Activity.ROOT_FILTER);
			// Registered once, on the first resume, and only for senders that hold the app's own
			// signature permission.
			if (receiver == null) {
				receiver = new UpdateReceiver();
				registerReceiver(receiver, filter, Constant.Activity.ROOT_PERMISSION, null);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the analytics page opened in onResume under the same getPageName value; the soft
		// keyboard is hidden on every pause.
		MobclickAgent.onPageEnd(getPageName());// 统计页面
		MobclickAgent.onPause(this); // 统计时长
		ScreenUtils.hideSoftKeyboard(this); /* 需要隐藏软键盘 */
	}

	@Override
	protected void onDestroy() {
		// The null check lets a splash page, or a page destroyed before its first onResume, skip
		// unregisterReceiver, which throws for a receiver that was never registered.
		if (!(this instanceof SplashActivity)) {
			if (receiver != null) {
				unregisterReceiver(receiver);
				receiver = null;
			}
		}
		ScreenUtils.hideSoftKeyboard(this); /* 需要隐藏软键盘 */
		super.onDestroy();
	}

	/**
	 * 添加头部视图
	 * 
	 * @param layoutId
	 * @param c
	 */
	public void addTopView(int layoutId, Class<?> c) {
		// Inflating with a null parent drops the layout root's own params, so the full width and
		// wrap height given to addView decide the size. removeAllViews makes each call a
		// replacement rather than an append, and initFindViewById runs only after the new view is
		// attached, scoped to layoutTop and class c.
		topView = LayoutInflater.from(this).inflate(layoutId, null);
		layoutTop.removeAllViews();
		layoutTop.addView(topView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		initFindViewById(layoutTop, c);
	}

	/**
	 * 添加中间视图
	 * 
	 * @param layoutId
	 * @param c
	 */
	public void addCenterView(int layoutId, Class<?> c) {
		// Same replace-then-bind sequence as addTopView, but the center view fills its container
		// in both directions.
		centerView = LayoutInflater.from(this).inflate(layoutId, null);
		layoutCenter.removeAllViews();
		layoutCenter.addView(centerView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		initFindViewById(layoutCenter, c);
	}

	/**
	 * 添加底部视图
	 * 
	 * @param layoutId
	 * @param c
	 */
	public void addBottomView(int layoutId, Class<?> c) {
		// Like addTopView: the bottom content is replaced with a full-width, wrap-height view.
		bottomView = LayoutInflater.from(this).inflate(layoutId, null);
		layoutBottom.removeAllViews();
		layoutBottom.addView(bottomView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		initFindViewById(layoutBottom, c);
	}

	/**
	 * 添加前端视图
	 * 
	 * @param layoutId
	 * @param c
	 */
	public void addFrontView(int layoutId, Class<?> c) {
		// Fills the front area but leaves its visibility unchanged; showFrontView is what makes it
		// appear.
		frontView = LayoutInflater.from(this).inflate(layoutId, null);
		layoutFront.removeAllViews();
		layoutFront.addView(frontView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		initFindViewById(layoutFront, c);
	}

	/**
	 * 隐藏头部视图
	 */
	public void hideTopView() {
		layoutTop.setVisibility(View.GONE);
	}

	/**
	 * 隐藏底部视图
	 */
	public void hideBottomView() {
		layoutBottom.setVisibility(View.GONE);
	}

	/**
	 * 显示全屏视图
	 */
	public void showFrontView() {
		// The area is made visible before the slide-in starts, so the animation has something to
		// draw.
		layoutFront.setVisibility(View.VISIBLE);
		layoutFront.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.in_from_bottom));

	}

	/**
	 * 隐藏全屏视图
	 */
	public void hideFrontView() {
		// Visibility becomes GONE only in onAnimationEnd, so the area stays on screen while it
		// slides out.
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.out_to_bottom);
		animation.setAnimationListener(new Animation.AnimationListener() {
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
			}
		});
		layoutFront.startAnimation(animation);
	}

	public void showTopLine(int resId) {
		// resId is a color resource id, resolved through getResources before it is applied; the
		// line is then made visible.
		topLine.setBackgroundColor(getResources().getColor(resId));
		topLine.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置头部文字
	 * 
	 * @param title
	 */
	public void setTitleString(String title) {
		topTitle.setText(title);
		topTitle.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置头部文字
	 * 
	 * @param titleId
	 */
	public void setTitleString(int titleId) {
		topTitle.setText(titleId);
		topTitle.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置头部文字颜色
	 * 
	 * @param color
	 */
	public void setTitleTextColor(int color) {
		topTitle.setTextColor(getResources().getColor(color));
	}

	@SuppressWarnings("deprecation")
	public void setTitleBg(int resId) {
		topTitle.setBackgroundResource(resId);
	}

	@SuppressWarnings("deprecation")
	public void setTopLeftView(int resId) {
		// Text is cleared so only the left drawable shows; setTopLeftViewText does the reverse,
		// removing drawables and showing text.
		topLeftView.setText("");
		topLeftView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
		topLeftView.setVisibility(View.VISIBLE);
	}

	public void setTopLeftViewText(String string) {
		topLeftView.setText(string);
		topLeftView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		topLeftView.setVisibility(View.VISIBLE);
	}

	public void setTopLeftViewBg(int resId) {
		topLeftView.setBackgroundResource(resId);
	}

	@SuppressWarnings("deprecation")
	public void setTopRightView(int resId) {
		// Mirror of setTopLeftView, with the drawable placed on the right side.
		topRightView.setText("");
		topRightView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
		topRightView.setVisibility(View.VISIBLE);
	}

	public void setTopRightViewText(String string) {
		topRightView.setText(string);
		topRightView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		topRightView.setVisibility(View.VISIBLE);
	}

	public void setTopRightViewBg(int resId) {
		topRightView.setBackgroundResource(resId);
	}

	/**
	 * 设置标题栏颜色
	 * 
	 * @param resId
	 */
	public void setTitleBarColor(int resId) {
		layoutTop.setBackgroundColor(getResources().getColor(resId));
	}

	public void showImageProgress() {
		/* 由于不是主线程但要进行UI操作 */
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Built on first use and reused afterward.
				if (null == dialogImage) {
					dialogImage = new ProgressLoading(FishBaseActivity.this,
							null);
				}
				dialogImage.show();
			}
		});
	}

	public void hideImageProgress() {
		/* 由于不是主线程但要进行UI操作 */
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialogImage != null) {
					if (dialogImage.isShowing()) {
						dialogImage.dismiss();
					}
				}
			}
		});
	}

	/**
	 * Each call adds one entry to dialogList, so nested shows are counted; the dialog is built
	 * once with the first message and context, and later messages do not change it.
	 */
	private void showLoading(String message, BaseActivity context) {
		dialogList.add("showProgress");
		if (null == dialog) {
			dialog = new ProgressLoading(context, message);
		}
		dialog.show();

	}

	/**
	 * Pops one entry and dismisses only when the count reaches zero. Example: two showProgress
	 * calls leave size 2; the first hideProgress drops it to 1 and the dialog stays, and the
	 * second drops it to 0 and dismisses it. On an empty list the index is -1, nothing is removed,
	 * and a showing dialog is dismissed at once.
	 */
	private void hideLoading() {
		int index = dialogList.size() - 1;
		if (index >= 0) {
			dialogList.remove(index);
		}
		if (dialog != null) {
			if (dialog.isShowing()) {
				if (dialogList.isEmpty()) {
					dialog.dismiss();
				}
			}
		}

	}

	/**
	 * 指定需要显示的文字
	 */
	public void showProgress(final String string) {
		/* 由于不是主线程但要进行UI操作 */
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showLoading(string, FishBaseActivity.this);
			}
		});
	}

	/**
	 * 使用默认样式及文字显示加载进度条
	 */
	public void showProgress() {
		showProgress(null);
	}

	/**
	 * Each call pops exactly one show from the counter; see hideLoading.
	 */
	public void hideProgress() {
		/* 由于不是主线程但要进行UI操作 */
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideLoading();
			}
		});
	}

	/**
	 * 显示页面跳转提示框
	 * 
	 * @param loadstring
	 */
	public void showJumpLoading(final String loadstring) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Each page builds its own loading with its first text; later texts are ignored.
				if (loading == null) {
					LogUtils.print("开始");
					loading = new CustomToast(FishBaseActivity.this, loadstring);
				}
				loading.show();
			}
		});
	}

	public void showJumpLoading() {
		showJumpLoading(null);
	}

	/**
	 * loading is not reset, so a later showJumpLoading reuses the same instance with its original
	 * text.
	 */
	public void hideJumpLoading() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loading != null) {
					if (loading.isShowing()) {
						loading.dismiss();
					}
				}
			}
		});
	}

	public void fullScreen() {
		// FLAG_FULLSCREEN is both the flag and the mask, so only that bit changes.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public void cancelFullScreen() {
		// The mask is FLAG_FULLSCREEN, so this call clears that bit.
		getWindow()
				.setFlags(
						WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public void showQuestionPage() {
		// The help page is created once per activity and attached to layoutBottom; later calls
		// only call showPop again.
		if (fishWebView == null) {
			String url = "http://www.travel.example/mobile/articles/163-common-problems";
			String title = "常见问题";
			fishWebView = new FishWebView(this, layoutBottom, url, title);
		}
		fishWebView.showPop();
	}

	/* 双击退出应用 */
	private boolean isExit = false;

	public void exitByDoubleClick() {
		// The first press arms isExit and shows a hint. The Handler posted on the calling thread
		// clears the flag after 2000 ms, so a second press counts only inside that window.
		if (!isExit) {
			isExit = true;
			AlertUtils.showToast(this, "再按一次退出程序");
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);
		} else {
			// Pressing again within 2000 ms closes every page that still has its receiver
			// registered, through ROOT_CLOSE_APP.
			HomePageActivity.isCreate = false;
			Intent intent = new Intent(Constant.Activity.ROOT_FILTER);
			intent.putExtra("root_update", Constant.Activity.ROOT_CLOSE_APP);
			sendBroadcast(intent, Constant.Activity.ROOT_PERMISSION);
			// After the broadcast is sent, background processes for this package are asked to be
			// killed, and this page finishes itself as well.
			ActivityManager acManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			acManager.killBackgroundProcesses(getPackageName());
			finish();
		}
	}

	/**
	 * Failure path: reposts to the UI thread, pops one loading count through hideProgress, then
	 * passes the code to onHttpFailedUI. runOnUiThread runs at once when already on the UI thread,
	 * so the pop happens before the hook.
	 */
	@Override
	public void onNetRequestError(final int TAG, final int errorCode) {
		/* 这里不是主线程 ，不能操作UI */
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				/* 隐藏正在加载 */
				hideProgress();
				onHttpFailedUI(TAG, errorCode);
			}
		});
	}

	/**
	 * Unlike onHttpSuccess, this success path does not call hideProgress, so the loading counter
	 * keeps the entry from its show.
	 */
	@Override
	public void onNetRequestSuccess(final int TAG, final String responseString) {
		/* 这里不是主线程 ，不能操作UI */
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onHttpSuccessUI(TAG, responseString);
			}
		});
	}

	/**
	 * Pops one loading count before the subclass sees the response, in the same order as
	 * onHttpFailed.
	 */
	@Override
	public void onHttpSuccess(final int tag, final String string) {
		/* 这里不是主线程 ，不能操作UI */
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				/* 隐藏正在加载 */
				hideProgress();
				onHttpSuccessUI(tag, string);
			}
		});
	}

	@Override
	public void onHttpFailed(final int tag, final int errorCode) {
		/* 这里不是主线程 ，不能操作UI */
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				/* 隐藏正在加载 */
				hideProgress();
				onHttpFailedUI(tag, errorCode);
			}
		});
	}

	/**
	 * Progress values pass through unchanged to onProgressUI, which does nothing unless a subclass
	 * overrides it.
	 */
	@Override
	public void onProgress(final int progress, final int length) {
		/* 这里不是主线程 ，不能操作UI */
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onProgressUI(progress, length);
			}
		});
	}

	/* UI线程进度显示 */
	public void onProgressUI(int progress, int length) {
	}

	/* UI线程请求成功 */
	public void onHttpSuccessUI(int tag, String string) {
	}

	/* UI线程请求失败 */
	public void onHttpFailedUI(int tag, int errorCode) {
		// Maps each error code to a toast. Both -1 and HttpClient.CODE_TIME_OUT show the timeout
		// text, and any code not listed shows nothing. The HttpClient constants must differ from
		// the literal cases or the switch would not compile. Subclasses override this to replace
		// the toasts.
		switch (errorCode) {
		case -5:
			AlertUtils.showToast(this, "没有访问权限！");
			break;
		case -4:
			AlertUtils.showToast(this, "网络请求异常！");
			break;
		case -2:
			AlertUtils.showToast(this, "没有网络连接！");
			break;
		case -1:
			AlertUtils.showToast(this, "网络请求超时！");
			break;
		case HttpClient.CODE_TIME_OUT:
			AlertUtils.showToast(this, "网络请求超时！");
			break;
		case HttpClient.CODE_SERVICE_EXCEPION:
			AlertUtils.showToast(this, "连接服务器失败！");
			break;
		case HttpClient.CODE_NOT_NETWORK:
			AlertUtils.showToast(this, "没有网络连接！");
			break;
		case HttpClient.CODE_ACCESS_FAILED:
			AlertUtils.showToast(this, "服务器访问失败！");
			break;
		default:
			break;
		}
	}

	/**
	 * 获取字符串
	 * 
	 * @param id
	 * @return
	 */
	public String getStringMethod(int id) {
		// Falls back to an empty string when the lookup throws, for example on an unknown id,
		// after logging the exception.
		String string = "";
		try {
			string = getResources().getString(id);
		} catch (Exception e) {
			LogUtils.defaultLog(e);
		}
		return string;
	}

	public int getDimensionPixelSize(int id) {
		// Returns 0 on a failed lookup, after logging.
		int dimen = 0;
		try {
			dimen = getResources().getDimensionPixelSize(id);
		} catch (Exception e) {
			LogUtils.defaultLog(e);
		}
		return dimen;
	}

	/**
	 * Acts on the shared broadcast by its root_update code. A missing extra yields -1, which
	 * matches no case, and pages already finishing ignore every code.
	 */
	class UpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			int id = intent.getIntExtra("root_update", -1);
			if (action.equals(Constant.Activity.ROOT_FILTER)) {
				if (!isFinishing()) {
					switch (id) {
					// Every page with a registered receiver finishes, and isCreate is set false
					// here just as in exitByDoubleClick.
					case Constant.Activity.ROOT_CLOSE_APP:
						HomePageActivity.isCreate = false;
						FishBaseActivity.this.finish();
						break;
					case Constant.Activity.ROOT_CLOSE_APPLY_MATERIALS:
						if (FishBaseActivity.this instanceof ApplyMaterialsActivity) {
							finish();
						}
						break;
					// The login page stays as it is, the home page switches to its center page,
					// and every other page finishes.
					case Constant.Activity.ROOT_GO_TO_LOGIN:
						if (FishBaseActivity.this instanceof LoginActivity
								|| FishBaseActivity.this instanceof HomePageActivity) {
							if (FishBaseActivity.this instanceof HomePageActivity) {
								((HomePageActivity) FishBaseActivity.this)
										.goToCenterPage();
							}
						} else {
							finish();
						}
						break;
					// Only the home page survives, switching to its center page; login and all
					// other pages finish.
					case Constant.Activity.ROOT_GO_TO_HOMEPAGE:
						if (FishBaseActivity.this instanceof HomePageActivity) {
							((HomePageActivity) FishBaseActivity.this)
									.goToCenterPage();
						} else {
							finish();
						}
						break;
					// The home page opens the materials screen with the task_order_id extra, or -1
					// when it is absent. ApplyMaterialsActivity stays open and every other page
					// finishes.
					case Constant.Activity.ROOT_GO_TO_DATA:
						LogUtils.defaultLog("ROOT_GO_TO_DATA");
						if (FishBaseActivity.this instanceof HomePageActivity) {
							int index = intent.getIntExtra(
									"task_order_id", -1);
							LogUtils.defaultLog("index = " + index);
							((HomePageActivity) (FishBaseActivity.this))
									.gotoApplyMaterials(index);
						} else {
							if (!(FishBaseActivity.this instanceof ApplyMaterialsActivity)) {
								FishBaseActivity.this.finish();
							}
						}
						break;
					}
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Pressing back while the front area is showing hides it and returns false without calling
		// super, so that press does not close the page.
		if( KeyEvent.KEYCODE_BACK == keyCode) {
			if (layoutFront.getVisibility() == View.VISIBLE) {
				/*  如果当前layout可见  */
				hideFrontView();
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
