/*
 * Response bean with status and address strings, both empty by default.
 */
package com.raldadex.permit.http.response;

public class GetHostBean extends BaseBean{
	
	private static final long serialVersionUID = 1L;
	
	//结果处理
	public String status = "";

	//地址
	public String address = "";
}
