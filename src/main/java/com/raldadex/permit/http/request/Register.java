/*
 * Register request; email and password stay null until they are assigned.
 */
package com.raldadex.permit.http.request;

//注册请求封装助手类

public class Register{
	public String email;
	public String password;
}
