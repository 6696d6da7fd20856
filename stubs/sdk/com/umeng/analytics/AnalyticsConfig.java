// Stand-in for the Umeng analytics SDK's configuration, which no package registry serves: it accepts the call.
package com.umeng.analytics;

public class AnalyticsConfig {
	public static void setChannel(String channel) {
	}
}
