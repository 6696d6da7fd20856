/*
 * Login response with user id, nickname, login string, status and msg. It also holds an Errors
 * object with per-field message lists for email and password, and every field starts empty rather
 * than null.
 */
package com.raldadex.permit.http.response;

import java.util.ArrayList;

public class LoginBean extends BaseBean{
	
	private static final long serialVersionUID = 1L;

	//返回的错误信息
	public static class Errors {
		public ArrayList<String> email = new ArrayList<String>();
		public ArrayList<String> password = new ArrayList<String>();
	}
	
	//返回的错误信息
	public Errors errors = new Errors();
	
	
	//用户id
	public String user_id = "";
	
	//昵称
	public String nickname = "";
	
	//登录标识
	public String login_string = "";
	
	//登录结果状态
	public String status = "";
	
	//结果处理描述
	public String msg = "";
}
