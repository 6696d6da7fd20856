/*
 * Response bean with status and msg strings, both empty by default.
 */
package com.raldadex.permit.http.response;

public class UploadFile extends BaseBean{
	
	private static final long serialVersionUID = 1L;
	
	//返回结果状态
	public String status = "";
	
	//结果处理
	public String msg = "";
}
