/*
 * Register response with the same fields as LoginBean, all starting empty rather than null.
 */
package com.raldadex.permit.http.response;

import java.util.ArrayList;

public class RegisterBean extends BaseBean{
	
	
	private static final long serialVersionUID = 1L;



	/**
	 * Per-field error message lists for email and password, each created empty.
	 */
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
	
	//注册结果状态
	public String status = "";
	
	//注册结果描述
	public String msg = "";
}
