/*
 * Response bean with two id strings, each empty by default.
 */
package com.raldadex.permit.http.response;

public class CreateFileBean extends BaseBean{
	
	private static final long serialVersionUID = 1L;
	
	public String twp_att_id = "";
	
	public String twp_order_id = "";
}
