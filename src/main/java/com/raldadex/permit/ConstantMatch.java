/*
 * Copies stored settings from SharedPreferencesUtils into mutable static fields, read once when
 * the class is first initialized; later preference changes show here only if the fields are
 * reassigned.
 */
package com.raldadex.permit;

/**
 * 保存配置文件的公用值
 *
 */
public class ConstantMatch {
	/** 价格 */
	public static int price = SharedPreferencesUtils.getPrice();
	public static int day = SharedPreferencesUtils.getDay();
	/** 最多天數 */
	public static int mostDay = SharedPreferencesUtils.getMostDay();
	public static String predictDay = SharedPreferencesUtils.getPredictDay();
	/** 签证件数 */
	public static int permitNumber = SharedPreferencesUtils.getAppSuccessNum();
	/** 电话号码 */
	public static String phoneNumber = SharedPreferencesUtils.getAppPhone();
	/** 邮箱地址 */
	public static String emailAddress = SharedPreferencesUtils.getAppEmail();
}
