/*
 * Holds server host settings; HOST is read from stored preferences at class initialization and can
 * be reassigned.
 */
package com.raldadex.permit;

public class Environment {
	public static final String PORT = "80";
	public static final boolean isPro = true;
	public static final String PRO_HOST = "http://www.travel.example";
	public static final String MAIN_HOST = "http://www.travel.example";
	public static String HOST = SharedPreferencesUtils.getHost();
}
