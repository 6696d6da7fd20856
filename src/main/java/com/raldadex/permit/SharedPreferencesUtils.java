/*
 * Persists app settings in the application's default SharedPreferences, pairing each save method
 * with a getter that reads the same key. Four boolean toggles are kept per customer by putting the
 * current customer id in front of a suffix key, while price, day counts, contact details, push
 * ids, host, recommendation texts and apply time are shared by every customer on the device. Every
 * save writes synchronously with commit and then returns true, and each getter supplies its own
 * default when the key was never written. Comments are stored as one JSON string and parsed back
 * into a list on read.
 */
package com.raldadex.permit;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.raldadex.permit.http.response.CommentBean;
import com.raldadex.permit.utils.SerializeUtils;
import com.raldadex.permit.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import quabelia.architecture.common.Common;

/**
 * Holds no state of its own; each call looks up the default preferences through
 * Common.application, so a value written by one method is seen by any later getter that uses the
 * same key.
 */
public class SharedPreferencesUtils {

	private static final String ORDER_PREDICT_DAY = "order_predict_day";
	private static final String APP_PHONE = "app_phone";
	private static final String APP_EMAIL = "app_email";
	private static final String APP_SUCCESS_NUM_PERMIT = "app_success_num_permit";
	private static final String PERMIT_PRICE = "app_price";
	private static final String PERMIT_DAY = "permit_day";
	private static final String PERMIT_MOST_DAY = "permit_most_day";
	private static final String COMMETNTS = "commetnts";
	/**
	 * The four underscore-led keys here are only ever used as suffixes after the customer id,
	 * which lets one device keep separate toggles for each customer.
	 */
	private static final String PUSH_MESSAGE = "_push_message";
	private static final String READ_PHOTO = "_read_photo";
	private static final String WIFI_AUTO = "_wifi_auto";
	private static final String PHOTO_FROM = "_photo_from";

	/**
	 * Public so other classes can name these entries; getRecommend and saveRecommend take their
	 * key from the caller instead of a constant here.
	 */
	public static final String PUSH_USER_ID = "push_user_id";
	public static final String PUSH_CHANNEL_ID = "push_channel_id";
	public static final String BAR_HEIGHT_CODE = "bar_height_code";// 状态栏高度
	public static final String PUSH_BIND_SERVICE = "push_bind_service";
	public static final String HOST_ADDRESS = "host_address";// 域名地址
	public static final String RECOMMEND_CONTENT = "recommend_content";// 推荐语
	public static final String RECOMMEND_TITLE = "recommend_title";// 推荐短信标题
	public static final String RECOMMEND_URL = "recommend_url";
	public static final String APPLY_TIME = "apply_time";

	public static final boolean savePhotoFromCamera(boolean isPhotoFromCamera) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(Common.application);
		Editor edit = preferences.edit();
		// If the customer id renders as 42, the entry is stored under 42_photo_from, so after
		// switching customers the getter reads a different entry. commit writes to storage on the
		// calling thread before returning.
		edit.putBoolean(GlobalData.getCustomer().getCustomerId() + PHOTO_FROM,
				isPhotoFromCamera);
		edit.commit();
		// The returned true does not reflect commit's result; the same holds for every save method
		// in this class.
		return true;
	}

	public static final boolean isPhotoFromCamera() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(Common.application);
		// Gives true for a customer who has never saved a choice; the other three per-customer
		// toggles use the same default.
		return preferences.getBoolean(GlobalData.getCustomer().getCustomerId()
				+ PHOTO_FROM, true);
	}

	public static final boolean saveWifiAutoUpload(boolean iswifiAuto) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(Common.application);
		Editor edit = preferences.edit();
		// Same customer-id prefix scheme as the photo source setting, with the wifi suffix.
		edit.putBoolean(GlobalData.getCustomer().getCustomerId() + WIFI_AUTO,
				iswifiAuto);
		edit.commit();
		return true;
	}

	public static final boolean isWifiAutoUpload() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(Common.application);
		return preferences.getBoolean(GlobalData.getCustomer().getCustomerId()
				+ WIFI_AUTO, true);
	}

	public static final boolean saveCanReadPhoto(boolean canReadPhoto) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(Common.application);
		Editor edit = preferences.edit();
		edit.putBoolean(GlobalData.getCustomer().getCustomerId() + READ_PHOTO,
				canReadPhoto);
		edit.commit();
		return true;
	}

	public static final boolean isCanReadPhoto() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(Common.application);
		return preferences.getBoolean(GlobalData.getCustomer().getCustomerId()
				+ READ_PHOTO, true);
	}

	public static final boolean saveCanPushMessage(boolean canPush) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(Common.application);
		Editor edit = preferences.edit();
		// Stored under the customer id plus the push suffix, separate from the device-wide
		// PUSH_BIND_SERVICE flag.
		edit.putBoolean(GlobalData.getCustomer().getCustomerId() + PUSH_MESSAGE,
				canPush);
		edit.commit();
		return true;
	}

	public static final boolean isCanPushMessage() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(Common.application);
		return preferences.getBoolean(GlobalData.getCustomer().getCustomerId()
				+ PUSH_MESSAGE, true);
	}

	public static final boolean saveComments(String json) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(Common.application);
		Editor edit = preferences.edit();
		// The JSON is stored unvalidated; it is only parsed when getCommentsList reads it.
		edit.putString(COMMETNTS, json);
		edit.commit();
		return true;
	}

	public static final List<CommentBean.Comment> getCommentsList() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(Common.application);
		// A missing key yields the empty string, which TextUtils.isEmpty treats the same as a
		// stored empty value.
		String commentsJson = preferences.getString(COMMETNTS, "");
		if (!TextUtils.isEmpty(commentsJson)) {
			CommentBean commentBean = SerializeUtils.fromJson(commentsJson,
					CommentBean.class);
			// A null parse result falls through to a fresh empty list, as does missing data, so
			// those cases never return null; a parsed bean's rates field is returned as is.
			if (commentBean != null) {
				return commentBean.rates;
			}
		}
		return new ArrayList<CommentBean.Comment>();
	}

	public static final boolean savePrice(int price) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(Common.application);
		Editor edit = preferences.edit();
		edit.putInt(PERMIT_PRICE, price);
		edit.commit();
		return true;
	}

	public static final int getPrice() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(Common.application);
		// Falls back to Constant.price until savePrice has run; getDay and getMostDay do the same
		// with their own Constant fields.
		return preferences.getInt(PERMIT_PRICE, Constant.price);
	}

	public static final boolean saveDay(int day) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(Common.application);
		Editor edit = preferences.edit();
		edit.putInt(PERMIT_DAY, day);
		edit.commit();
		return true;
	}

	public static final int getDay() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(Common.application);
		return preferences.getInt(PERMIT_DAY, Constant.day);
	}

	public static final boolean saveMostDay(int day) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(Common.application);
		Editor edit = preferences.edit();
		edit.putInt(PERMIT_MOST_DAY, day);
		edit.commit();
		return true;
	}

	public static final int getMostDay() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(Common.application);
		return preferences.getInt(PERMIT_MOST_DAY, Constant.mostDay);
	}

	public static final boolean savePredictDay(String day) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(Common.application);
		Editor edit = preferences.edit();
		edit.putString(ORDER_PREDICT_DAY, day);
		edit.commit();
		return true;
	}

	public static final String getPredictDay() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(Common.application);
		// The default is built on every call, even when a saved value exists: today plus four
		// days, where Calendar.add carries across month ends, e.g. 30 January becomes 3 February,
		// then formatted by getDateString and passed through deleteEnd.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 4);
		String day = StringUtils.deleteEnd(StringUtils.getDateString(c
				.getTime()));
		// A saved string wins over the computed date no matter how old it is.
		return preferences.getString(ORDER_PREDICT_DAY, day);
	}

	public static final boolean saveAppPhone(String appPhone) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(Common.application);
		Editor edit = preferences.edit();
		edit.putString(APP_PHONE, appPhone);
		edit.commit();
		return true;
	}

	public static final String getAppPhone() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(Common.application);
		// A fixed literal is returned until saveAppPhone stores a value.
		return preferences.getString(APP_PHONE, "4000000000");

	}

	public static final boolean saveAppEmail(String appEmail) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(Common.application);
		Editor edit = preferences.edit();
		edit.putString(APP_EMAIL, appEmail);
		edit.commit();
		return true;
	}

	public static final String getAppEmail() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(Common.application);
		// Same pattern as the phone: a fixed literal until a value is saved.
		return preferences.getString(APP_EMAIL, "help@app.example");
	}

	public static final boolean saveAppSuccessNum(int appSuccessNum) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(Common.application);
		Editor edit = preferences.edit();
		edit.putInt(APP_SUCCESS_NUM_PERMIT, appSuccessNum);
		edit.commit();
		return true;
	}

	public static final int getAppSuccessNum() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(Common.application);
		// Reports 10000 until a count has been saved.
		return preferences.getInt(APP_SUCCESS_NUM_PERMIT, 10000);
	}

	/**
	 * 获取状态栏高度
	 */
	public static final int getBarHeight() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(Common.application);
		// 0 doubles as the unsaved value, so a caller cannot tell a stored zero from nothing
		// stored.
		return preferences.getInt(BAR_HEIGHT_CODE, 0);
	}

	/**
	 * 保存状态栏高度
	 */
	public static final boolean saveBarHeight(int barHeight) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(Common.application);
		Editor edit = preferences.edit();
		edit.putInt(BAR_HEIGHT_CODE, barHeight);
		edit.commit();
		return true;
	}

	/**
	 * 获取推送的用户id
	 */
	public static final String getPushUserId() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(Common.application);
		// An empty string, not null, signals that no push user id has been stored.
		return preferences.getString(PUSH_USER_ID, "");
	}

	/**
	 * 保存推送用户id
	 */
	public static final boolean savePushUserId(String pushUserId) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(Common.application);
		Editor edit = preferences.edit();
		edit.putString(PUSH_USER_ID, pushUserId);
		edit.commit();
		return true;
	}

	/**
	 * 推送频道id
	 */
	public static final String getPushChannelId() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(Common.application);
		// Empty string again marks the unsaved case.
		return preferences.getString(PUSH_CHANNEL_ID, "");
	}

	/**
	 * 频道id
	 */
	public static final boolean savePushChannelId(String channelId) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(Common.application);
		Editor edit = preferences.edit();
		edit.putString(PUSH_CHANNEL_ID, channelId);
		edit.commit();
		return true;
	}

	/**
	 * 保存 绑定信息
	 */
	public static final boolean saveBindPush(boolean isPush) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(Common.application);
		Editor edit = preferences.edit();
		edit.putBoolean(PUSH_BIND_SERVICE, isPush);
		edit.commit();
		return true;
	}

	/**
	 * 判断是身份已经绑定服务
	 */
	public static final boolean isBindPush() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(Common.application);
		// Unlike the per-customer toggles, this defaults to false and is shared by all customers
		// on the device.
		return preferences.getBoolean(PUSH_BIND_SERVICE, false);
	}

	/**
	 * 域名
	 */
	public static final String getHost() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(Common.application);
		// A fixed default host is returned until saveHost stores another; the stored string comes
		// back unchanged.
		return preferences.getString(HOST_ADDRESS, "http://www.app.example");
	}

	/**
	 * 域名
	 */
	public static final boolean saveHost(String host) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(Common.application);
		Editor edit = preferences.edit();
		edit.putString(HOST_ADDRESS, host);
		edit.commit();
		return true;
	}

	/**
	 * 推荐
	 */
	public static final String getRecommend(String name) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(Common.application);
		// name is used directly as the key, so this can read any string entry in the default file,
		// the RECOMMEND_ keys among them; a missing key gives null rather than an empty string.
		return preferences.getString(name, null);
	}

	/**
	 * 推荐
	 */
	public static final boolean saveRecommend(String name, String content) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(Common.application);
		Editor edit = preferences.edit();
		// Passing null content removes the key under the putString contract, so a later
		// getRecommend returns null.
		edit.putString(name, content);
		edit.commit();
		return true;
	}

	/**
	 * 提交申请的时间
	 */
	public static final String getApplyTime() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(Common.application);
		// Null means no apply time has been saved yet.
		return preferences.getString(APPLY_TIME, null);
	}

	/**
	 * 提交申请的时间
	 */
	public static final boolean saveApplyTime(String content) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(Common.application);
		Editor edit = preferences.edit();
		// Stored exactly as given; its format is whatever the caller chose.
		edit.putString(APPLY_TIME, content);
		edit.commit();
		return true;
	}
}
