package com.raldadex.permit.http.request;

/**
 * 创建材料提交
 * @ClassName: CreateFile
 */
public class CreateFile {
	/**
	 * Starts empty and does not extend BaseRequest, so no login fields are attached.
	 */
	public String twp_order_id = "";
}
