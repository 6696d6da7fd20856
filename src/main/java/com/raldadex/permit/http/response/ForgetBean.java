/*
 * Response bean carrying just a status string that starts empty.
 */
package com.raldadex.permit.http.response;

public class ForgetBean extends BaseBean{
	
	private static final long serialVersionUID = 1L;
	
	//反馈结果处理
	public String status = "";	
}
