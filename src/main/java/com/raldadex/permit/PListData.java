/*
 * Holds the shared WriteOrders; volatile makes a reassigned reference visible to all threads.
 */
package com.raldadex.permit;

import com.raldadex.permit.plist.structure.WriteOrders;

public class PListData {
	/** 当前app所有订单的记录 */
	public volatile static WriteOrders writeOrders = new WriteOrders();
}
