/*
 * Payment response carrying only a url string, empty by default.
 */
package com.raldadex.permit.http.response;

public class PayBean extends BaseBean{
	
	private static final long serialVersionUID = 1L;
	
	//返回的支付url
	public String url = "";
}
