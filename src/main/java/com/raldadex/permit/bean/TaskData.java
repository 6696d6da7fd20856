/*
 * Holds one photo task's save path, title, next task, sample name, tips, error message, and an int
 * state that starts at 0.
 */
package com.raldadex.permit.bean;

/**
 * 附加照片数据
 */
public class TaskData {
	public String savePath = "";
	public String title = "";
	public String nextTask = "";
	public String sampleName = "";
	public String tips = "";
	// 错误信息
	public String message = "";

	public int state = 0;
}
