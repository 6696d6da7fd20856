/*
 * Runs at launch. It starts a host lookup, binds push, loads write orders for a logged-in user,
 * shows the app name with its version, and sets up analytics and notifications. After two seconds
 * it opens the home screen or the guide and finishes. The host reply is handled whenever it
 * arrives and is not waited for, so the next screen may open first. A failed or non-success reply
 * leaves the host unchanged.
 */
package com.raldadex.permit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.raldadex.permit.Constant;
import com.raldadex.permit.Environment;
import com.raldadex.permit.GlobalData;
import com.raldadex.permit.PListData;
import com.raldadex.permit.ProcessUtils;
import com.raldadex.permit.R;
import com.raldadex.permit.SharedPreferencesUtils;
import com.raldadex.permit.activity.process.HomePageActivity;
import com.raldadex.permit.http.AgentClient;
import com.raldadex.permit.http.HttpClient;
import com.raldadex.permit.http.response.GetHostBean;
import com.raldadex.permit.plist.ParserPListUtils;
import com.raldadex.permit.push.Utils;
import com.raldadex.permit.utils.SerializeUtils;
import com.raldadex.permit.view.ScreenUtils;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import quabelia.architecture.annotation.FindViewById;
import quabelia.architecture.utils.UnifiedFileUtils;

public class SplashActivity extends FishBaseActivity {

	@FindViewById(id = R.id.tv_splash_name)
	private TextView textViewName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Full screen is set before super.onCreate and undone by cancelFullScreen in the delayed
		// task before this activity finishes.
		fullScreen();
		super.onCreate(savedInstanceState);
		AgentClient.getHost(new HttpClient.HttpClientInterface() {
			
			@Override
			public void onProgress(int tag, int len) {
			}
			
			@Override
			public void onHttpSuccess(int tag, String successString) {
				GetHostBean bean = SerializeUtils.fromJson(successString, GetHostBean.class);
				// A reply that parses to null, or whose status is anything but "success", is
				// ignored.
				if (null == bean || !"success".equals(bean.status)) {
					return;
				}
				// The address is both persisted and put into Environment.HOST, so later requests
				// in this process use it.
				SharedPreferencesUtils.saveHost(bean.address);
				Environment.HOST = bean.address;
			}
			
			@Override
			public void onHttpFailed(int tag, int errorCode) {
			}
		}, 0);
		addCenterView(R.layout.splash, SplashActivity.class);
		hideTopView();

		ProcessUtils.bindPush();

		if (GlobalData.isLogin()) {
			PListData.writeOrders = ParserPListUtils.getWriteOrders();
		}

		// App name and version name are joined with no separator.
		textViewName.setText(getResources().getText(R.string.app_name) + UnifiedFileUtils.getAppVersionName());
		// Hands ScreenUtils the bar height GuideActivity cached when the user first entered the
		// app.
		ScreenUtils.setScreenBarHeight(SharedPreferencesUtils.getBarHeight());

		// 初始化渠道
		AnalyticsConfig.setChannel(Constant.channel);

		/**
		 * Umeng统计
		 */
		MobclickAgent.updateOnlineConfig(this);

		// build notification
		Utils.buildNotification(this);

		// 欢迎界面两秒后跳转
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// Home opens only when logged in and the guide was already shown for this version;
				// logged-out users always go to the guide.
				if (GlobalData.isLogin() && !GuideActivity.isNeedGuide()) {
					startActivity(new Intent(SplashActivity.this, HomePageActivity.class));
				} else {
					startActivity(new Intent(SplashActivity.this, GuideActivity.class));
				}

				// Finishing keeps the splash screen out of the back stack.
				cancelFullScreen();
				finish();
			}
		}, 2 * 1000);
	}

	@Override
	public String getPageName() {
		return "启动页面";
	}
}
