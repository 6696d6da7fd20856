/*
 * Pairs an ActualTask with one of its photos so a check can use both; the constructor stores them
 * as given.
 */
package com.raldadex.permit.bean;

import com.raldadex.permit.plist.structure.ActualTask;

/**
 * 附加照片校验实体类
 */
public class PhotoCheck {
	public ActualTask task;
	public ActualPhoto photo;

	public PhotoCheck(ActualTask task, ActualPhoto photo) {
		this.task = task;
		this.photo = photo;
	}
}
