/*
 * Reads the login string and customer id from GlobalData once, when each request subclass is
 * constructed.
 */
package com.raldadex.permit.http.request;

import com.raldadex.permit.GlobalData;

//所有请求类必须继承的父类

public class BaseRequest {
	public String login_string = GlobalData.getCustomer().getLoginString();
	public String user_id = GlobalData.getCustomer().getCustomerId();
}
