/*
 * Snapshots the push registration data at construction time: the field initializers read the
 * current customer's id and login string, the stored push channel ids, and device and app details.
 * GlobalData.getCustomer() must therefore return a customer before an instance is built.
 */
package com.raldadex.permit.bean;

import com.raldadex.permit.GlobalData;
import com.raldadex.permit.SharedPreferencesUtils;
import com.raldadex.permit.utils.PhoneUtils;

import quabelia.architecture.utils.UnifiedFileUtils;

public class PushData {
	public String user_id = GlobalData.getCustomer().getCustomerId();
	public String login_string = GlobalData.getCustomer().getLoginString();
	public String channel_name = SharedPreferencesUtils.getPushChannelId();
	public String channel_user_name = SharedPreferencesUtils.getPushUserId();
	/**
	 * Each PushData builds its own DeviceData, so its device model and app values are read at the
	 * same moment.
	 */
	public DeviceData device_data = new DeviceData();

	public static class DeviceData {
		public String device_model = PhoneUtils.getDeviceModel();
		public String app_name = UnifiedFileUtils.getAppName();
		public String app_version = UnifiedFileUtils.getAppVersionName();
	}
}
