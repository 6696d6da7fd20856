// Stand-in for the Umeng analytics SDK, which no package registry serves: it accepts the calls and sends nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void openActivityDurationTrack(boolean track) {
	}

	public static void updateOnlineConfig(Context context) {
	}
}
