/*
 * Sets up process-wide services at startup: it publishes itself through Common.application,
 * installs the crash handler, and configures file logging, push and analytics from one debug flag.
 * It then saves the launcher icon and binds the upload service, starting or stopping it from the
 * saved Wi-Fi setting.
 */
package com.raldadex.permit.activity;

import android.graphics.BitmapFactory;

import com.baidu.android.pushservice.PushSettings;
import com.baidu.frontia.FrontiaApplication;
import com.raldadex.permit.ProcessUtils;
import com.raldadex.permit.R;
import com.raldadex.permit.SharedPreferencesUtils;
import com.raldadex.permit.utils.ImageUtils;
import com.umeng.analytics.MobclickAgent;

import quabelia.architecture.base.UncatchExceptionHandler;
import quabelia.architecture.common.Common;
import quabelia.architecture.utils.UnifiedFileUtils;

public class FishBaseApplication extends FrontiaApplication {
	@Override
	public void onCreate() {

		super.onCreate();

		Common.application = this;

		boolean debug = false;

		/**
		 * 错误处理
		 */
		UncatchExceptionHandler crashHandler = UncatchExceptionHandler
				.getInstance();
		crashHandler.init(getApplicationContext());

		UnifiedFileUtils.setBasePath("/raldadex/file/res/");
		UnifiedFileUtils.setWriteLog(debug);

		PushSettings.enableDebugMode(this, debug);

		MobclickAgent.setDebugMode(debug);

		// Automatic activity tracking is off; page timing comes from the onPageStart and onPageEnd
		// calls in FishBaseActivity.
		MobclickAgent.openActivityDurationTrack(false);

		// Runs on each process start and writes ic_launcher.jpg under
		// UnifiedFileUtils.getImagePath().
		ImageUtils.saveBitmap(BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_launcher), UnifiedFileUtils.getImagePath()
				+ "/ic_launcher.jpg");

		// 绑定上传数据服务
		ProcessUtils.bindUploadService();
		// Binding always happens first; the preference only decides whether the service is then
		// started or stopped.
		if (SharedPreferencesUtils.isWifiAutoUpload())
			ProcessUtils.startUploadService();
		else
			ProcessUtils.stopUploadService();

	}

}
