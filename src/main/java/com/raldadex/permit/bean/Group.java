/*
 * Pairs a display title with a file name.
 */
package com.raldadex.permit.bean;

public class Group {
	//显示名称
	public String title;
	public String fileName;
}
