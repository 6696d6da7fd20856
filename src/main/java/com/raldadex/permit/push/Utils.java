package com.raldadex.permit.push;

import android.content.Context;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.raldadex.permit.SharedPreferencesUtils;

import quabelia.architecture.utils.LogUtils;

/**
 * 百度推送的开关。绑定结果由MyPushMessageReceiver的onBind/onUnbind回调。
 */
public class Utils {

	private static final String BIND_FLAG = "bind_flag";

	/** 记录百度推送的绑定结果 */
	public static void setBind(Context context, boolean flag) {
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean(BIND_FLAG, flag);
		editor.commit();
	}

	/** 开启推送，api key取自manifest的meta-data "api_key" */
	public static void openPush(Context context) {
		PushManager.startWork(context.getApplicationContext(),
				PushConstants.LOGIN_TYPE_API_KEY, getMetaValue(context, "api_key"));
	}

	public static void stopPush(Context context) {
		PushManager.stopWork(context.getApplicationContext());
	}

	/** 启动时调用：设置允许推送时开启推送 */
	public static void buildNotification(Context context) {
		if (SharedPreferencesUtils.isCanPushMessage()) {
			openPush(context);
		}
	}

	private static String getMetaValue(Context context, String metaKey) {
		try {
			return context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString(metaKey);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.defaultLog(e);
			return null;
		}
	}
}
