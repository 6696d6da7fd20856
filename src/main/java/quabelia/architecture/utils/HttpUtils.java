/*
 * Connectivity checks on the system ConnectivityManager, reached through Common.application, which
 * must be set first.
 */
package quabelia.architecture.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import quabelia.architecture.common.Common;

public class HttpUtils {

	private static NetworkInfo getActiveNetworkInfo() {
		ConnectivityManager cm = (ConnectivityManager) Common.application.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	/**
	 * 是否有网络连接
	 */
	public static boolean isNetworkConnected() {
		NetworkInfo info = getActiveNetworkInfo();
		// No active network gives null, which counts as not connected.
		return info != null && info.isConnected();
	}

	/**
	 * 当前连接是否为 Wi-Fi
	 */
	public static boolean isWifiConnected() {
		NetworkInfo info = getActiveNetworkInfo();
		// A connected mobile network returns false here.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
