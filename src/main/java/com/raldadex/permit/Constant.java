/*
 * Collects fixed app-wide values: price and day limits, default contact and display settings,
 * plist file name pieces, web page addresses, task list file names, edit field labels, and the
 * action, permission and command codes for root broadcasts. Fields built from a literal are
 * compile-time constants. Fields built from UnifiedFileUtils, Environment.HOST or an array element
 * are computed once, when their interface is first initialized.
 */
package com.raldadex.permit;

import quabelia.architecture.utils.UnifiedFileUtils;

public interface Constant {
	/** 价格 */
	int price = 230;
	/**
	 * day is the unit for the limits below: with day at 1, mostDay is 14 and riskDay is 4.
	 */
	int day = 1;
	/** 最多天數 */
	int mostDay = day * 14;
	int riskDay = day * 4;
	/** 签证件数 */
	String defaultPermitNum = "10000+";
	/** 电话号码 */
	String phoneNumber = "4000000000";
	/** 邮箱地址 */
	String emailAddress = "help@support.example";
	String defaultCustomerName = "用户";
	int defaultBitmapSize = 500;
	/**
	 * Concatenating the number with an empty string yields the text "277".
	 */
	String subResouceId = 277 + "";
	/** 默认性别 */
	int defaultSexId = 0;
	/** 每次签证组件访问页码（默认2000页） */
	int defaultPage = 2000;

	/** 数据文件（提交数据） */
	public static final String orderFilePath = "orders";
	/** 数据文件（记录个人数据） */
	public static final String orderFilePerson = "Summery.plist";
	/** 数据文件（记录订单数据） */
	public static final String orderFileStartName = "order-";
	public static final String taskEndWith = ".plist";
	public static final String minePhotoFileStarWith = "@";
	public static final String orderFile = "orders.plist";
	public static final String mainPersonNameForm = "%@";
	public static final String editTask = "个人信息";
	public static final String[] channelArray = { "raldadex",
			"91shoujizhushou", "360shoujizhushou", "wandoujia", "yingyongbao",
			"anzhi", "xiaomi", "googleplay", "baidu", "anzhuo" };
	String orderEmergencyError = "ec";// （紧急联系人添加类型：添加出错）
	/**
	 * Index 9 is the last of the ten channelArray names. It is read once at initialization, so a
	 * later write into the array does not change channel.
	 */
	public static final String channel = Constant.channelArray[9];
	/**
	 * No separator is added, so a version name of 1.2 gives Android1.2.
	 */
	public static final String userMemo = "Android"
			+ UnifiedFileUtils.getAppVersionName();

	/** 支付成功回调的URL */
	interface Pay {
		/**
		 * Environment.HOST is not final, so this URL keeps the host value from when Pay was first
		 * initialized; reassigning HOST afterwards does not change it.
		 */
		public static final String PAY_SUCCESS_URL = Environment.HOST
				+ "/mobile/pay/done";
	}

	interface WebViewUrl {
		public static final String DISCLAIMER = "http://www.travel.example/mobile/pages/service%20agreement";
		public static final String PASSPORT = "http://www.travel.example/mobile/pages/tw_permit";
		public static final String ISSUE_URL = "http://www.travel.example/mobile/articles/163-common-problems";
		/**
		 * Like COMMENTS, this is built from Environment.HOST when WebViewUrl is initialized, while
		 * the other addresses here are fixed literals.
		 */
		public static final String ABOUT_DAYU = Environment.HOST
				+ "/mobile/about_dayu";
		public static final String WECHAT_URL = "http://www.travel.example/mobile/weixin_info";
		public static final String HOTEL_URL = "http://www.travel.example/mobile/countries/kP6hBaVM3A0/houses?utf8=✓&house_query_form[city_id]=403&house_query_form[name]=&house_query_form[confirm_response]=0&house_query_form[cost_index]=0&house_query_form[sort]=0&commit=查看住宿";
		public static final String DOWNLOAD = "http://www.travel.example/mobile/download_twp_app";
		public static final String COMMENTS = Environment.HOST
				+ "/mobile/rates?rateable_type=Tour&rateable_id=279";
	}

	/** 任務列表名 */
	interface TaskName {
		public static final String AddRelativeTask = "AddRelativeTask.plist";
		public static final String EmergencyContactsTasks = "EmergencyContactsTasks.plist";
		public static final String InitOrderTaskAndroid = "InitOrderTaskAndroid.plist";
		public static final String MainApplierTasks = "MainApplierTasks.plist";
		public static final String RelativeTasks = "RelativeTasks.plist";
		public static final String TeenApplierTasks = "TeenApplierTasks.plist";

		interface SpecialTask {
			String Signature = "Signature";
			String SignatureSample = "SignatureSample";
			/**
			 * degree 270 and showDegree 90 together make a full 360-degree turn.
			 */
			int degree = 270;
			int signHeight = 200;
			int signMaignWidth = 100;
			int showDegree = 90;
		}
	}

	/** 刪除記錄 */
	interface DeleteInfo {
		public static final String choice = "请选择";
	}

	public interface EditType {
		public static final String DatePair = "DatePair";
		public static final String Input = "Input";
		public static final String fieldPhone = "手机号码";
		public static final String fieldName = "中文姓名";
		public static final String fieldDate = "日期";
		public static final String fieldId = "身份证";
		public static final String fieldEmail = "邮箱";
		public static final String fieldAddress = "地址";
	}

	/** Activity：動作 */
	public interface Activity {
		/**
		 * Built from the runtime package name, so the action string follows the package the app
		 * runs under.
		 */
		String ROOT_FILTER = UnifiedFileUtils.getAppPackageName()
				+ "_root_filter";
		String ROOT_UPDATE = "root_update";
		/** Signature permission, declared in the manifest, that root broadcasts need. */
		String ROOT_PERMISSION = UnifiedFileUtils.getAppPackageName() + ".permission.ROOT_UPDATE";
		/**
		 * The five command codes take the values 1 to 5, so a new command needs an unused value.
		 */
		public static final int ROOT_CLOSE_APP = 1;// 關閉應用
		public static final int ROOT_CLOSE_APPLY_MATERIALS = 2;// 關閉申請材料頁面
		public static final int ROOT_GO_TO_LOGIN = 3;// 前往登陸頁
		public static final int ROOT_GO_TO_HOMEPAGE = 4;// 前往首頁
		public static final int ROOT_GO_TO_DATA = 5;// 前往資料頁面
	}
}
