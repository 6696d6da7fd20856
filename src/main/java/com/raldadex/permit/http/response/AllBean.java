/*
 * Response bean holding a single status string, empty by default.
 */
package com.raldadex.permit.http.response;

/**
 * 只返回status的bean
 * @ClassName: AllBean
 */
public class AllBean extends BaseBean{

	private static final long serialVersionUID = 1L;
	
	//申请结果状态
	public String status = "";
}
