/*
 * Groups the string and int constants used by the HTTP layer: the success and failure values, a
 * push code, processing-stage names, order status names, jump codes and a key name. The nested
 * interfaces only namespace related constants, and the constants are reached as
 * Status.OrderStatus.valid and so on. The string values are literal lowercase identifiers,
 * compared by content and not by reference.
 */
package com.raldadex.permit.http.utils;

/**
 * 状态
 * @ClassName: Status
 */
public interface Status {
	//请求网络成功状态
	public final String SUCCESS = "success";
	//请求网络失败状态
	public final String FAILED = "failed";
	
	/**
	 * 推送功能常量
	 */
	public interface Push{
		//需要重新编辑
		public final String NEED_EDIT_INFO = "need_edit_info";
	}
	
	/**
	 * 订单正在处理中
	 */
	
	public final static String dayu_check = "dayu_check";
	/**
	 * As with every interface field, these are implicitly public static final, so the modifiers
	 * written here add nothing.
	 */
	public final static String first_check_missing = "first_check_missing";
	public final static String tw_check_missing = "tw_check_missing";
	public final static String permit_success = "permit_success";
	public final static String tw_check = "tw_check";
	public final static String unpaid = "unpaid";
	public final static String need_user_info = "need_user_info";
	
	/**
	 * 订单状态
	 */
	public interface OrderStatus{
		/**
		 * 已提交
		 */
		public final static String submited = "submited";
		/**
		 * 待过签/有效
		 */
		public final static String valid = "valid";
		/**
		 * 待出账/已确认
		 */
		public final static String confirmed = "confirmed";
		/**
		 * 已过签/已转账
		 */
		public final static String after_transfer = "after_transfer";
		/**
		 * 待出账/待转账
		 */
		public final static String wait_transfer = "wait_transfer";
		/**
		 * 已出行
		 */
		public final static String traveled = "traveled";
		/**
		 * 退款中
		 */
		public final static String drawback_applied = "drawback_applied";
		/**
		 * 待退款
		 */
		public final static String drawback_wait_transfer = "drawback_wait_transfer";
		
		/**
		 * 失败
		 */
		public final static String over_failure = "over_failure";
		/**
		 * 取消
		 */
		public final static String over_canceled = "over_canceled";
		/**
		 * 支付超时
		 */
		public final static String over_pay_timeout = "over_pay_timeout";
		/**
		 * 确认超时
		 */
		public final static String over_confirm_timeout = "over_confirm_timeout";
		/**
		 * 退款完成
		 */
		public final static String over_drawback_done = "over_drawback_done";
		/**
		 * 完成/已付款
		 */
		public final static String over_success = "over_success";
		
	}
	
	/**
	 * Three distinct int codes, 0 through 2, usable as switch cases.
	 */
	public interface OrderJumpCode{
		public final int GOPAY = 0;
		public final int CHECKORDER = 1;
		public final int CHECKDATA = 2;
	}
	
	/**
	 * 正则
	 */
	public interface PatternString {
		/**
		 * The value equals the name of the errors fields in LoginBean, RegisterBean and
		 * OrderStateBean.
		 */
		public final static String errors = "errors";
	}
}
