/*
 * Feedback request: a content string plus the BaseRequest login fields.
 */
package com.raldadex.permit.http.request;

public class FeedBack extends BaseRequest{
	//反馈内容
	public String content = "";
}
