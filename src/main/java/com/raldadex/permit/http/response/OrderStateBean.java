/*
 * Order-state response holding status, progress, order status and expected date strings.
 */
package com.raldadex.permit.http.response;

import java.util.HashMap;

/**
 * 获取订单状态或者变更订单状态的基类
 * @ClassName: OrderStateBean
 */
public class OrderStateBean extends BaseBean{
	private static final long serialVersionUID = 1L;
	
	//结果处理
	public String status = "";
	
	//当前订单的进度
	public String progress = "";
	
	//当前订单的状态
	public String order_status = "";
	
	//预计日期
	public String expect_date = "";
	
	/**
	 * Two-level map of strings, created empty so it is non-null unless replaced.
	 */
	public HashMap<String, HashMap<String, String>> errors = new HashMap<String, HashMap<String,String>>();
}
