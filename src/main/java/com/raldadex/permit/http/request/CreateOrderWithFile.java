/*
 * Order-creation request holding dates, a count, applicant rows and a memo. The login fields come
 * from BaseRequest, and two of the defaults come from Constant.
 */
package com.raldadex.permit.http.request;

import com.raldadex.permit.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建订单——有材料
 * @ClassName: CreateOrderWithFile
 */
public class CreateOrderWithFile extends BaseRequest{
	public String start_day = "";
	public String end_day = "";
	public String number = "";
	public String sub_resource_id = Constant.subResouceId;//项目id
	/**
	 * Each element is one row of strings, the same List<List<String>> shape that
	 * RequestMsgList.setList expands.
	 */
	public List<List<String>> attendences = new ArrayList<List<String>>();//申请人信息
	public String user_memo = Constant.userMemo;//订单备注
	public String twp_order_id = "";
}
