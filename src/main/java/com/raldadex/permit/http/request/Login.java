/*
 * Login request; email and password stay null until they are assigned.
 */
package com.raldadex.permit.http.request;

//登录请求封装助手类

public class Login{
	public String email;
	public String password;
}
