package com.raldadex.permit.bean;

/**
 * 关系者链接
 */
public class Relation {
	// 与旅客关系
	public String relation = "";
	// 旅客姓名
	public String name = "";
}
