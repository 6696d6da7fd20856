/*
 * Payment request: an order id, a pay channel string and an invoice flag held as text.
 */
package com.raldadex.permit.http.request;

/**
 * 获取支付os
 * @ClassName: GetPay
 */
public class GetPay extends BaseRequest{
	public String order_id = "";
	public String yu_pay = "alipay_wap";
	public String invoice = "false";//是否要求开发票
}
