/*
 * Bean with an int tw_passport_num that defaults to 0 and five strings, service phone through
 * handle time, that default to empty.
 */
package com.raldadex.permit.http.response;

public class StaticInfosBean extends BaseBean{
	
	private static final long serialVersionUID = 1L;
	
	//港台通行证的天数
	public int tw_passport_num;
	
	//服务电话
	public String service_phone = "";
	
	//有效时间
	public String available_day = "";
	
	//预计过签时间，在此晚提出（星期和时间）
	public String predict_day = "";
	
	//金额
	public String unit_price = "";
	
	//处理时限
	public String handle_time = "";
}
