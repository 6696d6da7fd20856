package com.raldadex.permit.utils;

import com.google.gson.Gson;

import quabelia.architecture.utils.LogUtils;

/**
 * 请求/返回Bean与JSON互转，交给Gson。
 */
public class SerializeUtils {

	private static final Gson gson = new Gson();

	/**
	 * @return null、空串或无法解析的输入时为null，不抛异常
	 */
	public static <T> T fromJson(String json, Class<T> clazz) {
		try {
			return gson.fromJson(json, clazz);
		} catch (Exception e) {
			LogUtils.defaultLog(e);
			return null;
		}
	}

	public static String toJson(Object obj) {
		return gson.toJson(obj);
	}
}
