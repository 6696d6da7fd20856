package com.raldadex.permit.http.request;

/**
 * 隐藏web页头尾
 * @ClassName: UrlHideFooterAndHeader
 */
public class UrlHideFooterAndHeader extends BaseRequest{
	/**
	 * Flags are the string 1, matching SqliteStringUtils.toString(true), not a Java boolean.
	 */
	public String hide_header = "1";//是否隐藏页头
	public String hide_footer = "1";//是否隐藏页尾
}
