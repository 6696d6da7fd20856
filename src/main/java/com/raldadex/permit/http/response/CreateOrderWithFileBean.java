/*
 * Order response: status, order id, applicant ids as one string, a due date, and an int price that
 * defaults to 0.
 */
package com.raldadex.permit.http.response;

public class CreateOrderWithFileBean extends BaseBean{
	
	private static final long serialVersionUID = 1L;
	
	//提交材料结果处理
	public String status = "";

	//订单id
	public String order_id = "";
	
	//提交材料的申请人
	public String attendence_ids = "";
	
	//预计签证日期
	public String due_date = "";
	
	//预计价格
	public int price;
}
