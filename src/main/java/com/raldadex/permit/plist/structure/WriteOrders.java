/*
 * In-memory model of orders: a list of Dict entries, one per order, each with its people, progress
 * history, status, ids, memo and a two-level map of error strings.
 */
package com.raldadex.permit.plist.structure;

import java.util.ArrayList;
import java.util.HashMap;

public class WriteOrders {
	public ArrayList<Dict> dict = new ArrayList<Dict>();
	/**
	 * This Dict is the app's own order record, not the property-list Dict type used by
	 * ParserPList.
	 */
	public static class Dict {
		
		
		public static class People {
			public ArrayList<String> CompletedTasks = new ArrayList<String>();
			public ArrayList<String> UploadedTaskItems = new ArrayList<String>();
			public String Name = "";
			public String LocalId = "";
			public String TwpAttId = "";
			public String AttId = "";
			public boolean HasSubmitted = false;
		}
		public ArrayList<People> People = new ArrayList<Dict.People>();
		public static class Progress {
			public String date = "";
			public String info = "";
			public Progress() {
				
			}
			
			public Progress(String date, String info) {
				this.date = date;
				this.info = info;
			}
	
		}
		
		public long TimeStamp;
		public ArrayList<Progress> DictProgress = new ArrayList<Progress>();
		/**
		 * Starts as "unpaid". This String field shares its name with the nested Progress class,
		 * which Java allows because types and fields live in separate namespaces.
		 */
		public String Progress = "unpaid";
		public String OrderStatus = ""; //订单状态
		public String SuccessTime = "";
		public boolean hasSubmitted = false;
		public String TwpOrderId = "";
		public String OrderId = ""; //订单id
		public String Memo = ""; //订单备注
		public HashMap<String, HashMap<String, String>> Errors = new HashMap<String, HashMap<String, String>>();
	}
}
