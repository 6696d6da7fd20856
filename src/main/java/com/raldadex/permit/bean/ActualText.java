/*
 * Holds one attached text entry: its title, the entered info, and a Boolean fact that is null by
 * default.
 */
package com.raldadex.permit.bean;

/**
 * 附加文本实体类
 */
public class ActualText {
	// 标题
	public String title = "";
	// 录入内容
	public String info = "";
	// 录入状态
	public Boolean fact = null;

	public ActualText() {
	}

	public ActualText(String title, String info, Boolean fact) {
		// Strips every "请选择" from the title and turns null into an empty string; info is kept as
		// given.
		this.title = title != null ? title.replaceAll("请选择", "") : "";
		this.info = info;
		this.fact = fact;
	}
}
