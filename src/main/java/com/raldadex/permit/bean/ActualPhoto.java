/*
 * Holds one attached photo's file path, display name, submission state as one of the STATE_
 * constants, and error message.
 */
package com.raldadex.permit.bean;

/**
 * 附加照片实体类
 */
public class ActualPhoto {
	// 默认
	public final static int STATE_DEFAULT = -1;
	// 未支付
	public final static int STATE_NO_PAY = 0;
	// 支付完成
	public final static int STATE_FISH_LOADING = 1;
	// 审核中
	public final static int STATE_TW_LOADING = 2;
	// 支付失败
	public final static int STATE_FISH_FAILED = 3;
	// 审核不通过
	public final static int STATE_TW_FAILED = 4;
	// 提交成功
	public final static int STATE_SUCCESS = 5;

	// 文件路径
	public String path = "";
	// 文件名
	public String name = "";
	// 提交状态
	public int state = STATE_NO_PAY;
	// 错误消息
	public String message = "";

	/**
	 * Keeps the defaults: empty strings and state STATE_NO_PAY.
	 */
	public ActualPhoto() {
	}

	public ActualPhoto(String path, String name, int state, String message) {
		this.path = path;
		// Every occurrence of the prompt text "请选择" is removed from the name, and null becomes an
		// empty string; path and message are stored as given, even when null.
		this.name = name != null ? name.replaceAll("请选择", "") : "";
		this.state = state;
		this.message = message;
	}
}
