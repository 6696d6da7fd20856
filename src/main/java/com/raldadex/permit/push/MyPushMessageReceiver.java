/*
 * Handles callbacks from the push service: bind results, pass-through messages, notification
 * clicks, tag operations and unbinding. onMessage and the tag callbacks only log. onBind and
 * onUnbind pass their outcome to Utils.setBind, and a successful bind also saves the user and
 * channel ids. A notification click reads action_id and order_id from its JSON custom content.
 * Depending on login state, HomePageActivity.isCreate and PhoneUtils.isRunningForeground, it then
 * starts HomePageActivity or LoginActivity, broadcasts to ROOT_FILTER receivers with the order's
 * index in PListData.writeOrders, or does both.
 */
package com.raldadex.permit.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.raldadex.permit.Constant;
import com.raldadex.permit.GlobalData;
import com.raldadex.permit.PListData;
import com.raldadex.permit.ProcessUtils;
import com.raldadex.permit.SharedPreferencesUtils;
import com.raldadex.permit.activity.login.LoginActivity;
import com.raldadex.permit.activity.process.HomePageActivity;
import com.raldadex.permit.plist.structure.WriteOrders.Dict;
import com.raldadex.permit.utils.PhoneUtils;

import java.util.List;

import quabelia.architecture.utils.LogUtils;

import org.json.JSONObject;

/**
 * Push消息处理receiver。
 * onBind处理startWork返回值；
 * onMessage用来接收透传消息； onSetTags、onDelTags、onListTags是tag相关操作的回调；
 * onNotificationClicked在通知被点击时回调； onUnbind是stopWork接口的返回值回调
 * 
 * 返回值中的errorCode为0表示成功
 */
public class MyPushMessageReceiver extends FrontiaPushMessageReceiver {
	
	/** TAG to Log */
	public final static String TAG = MyPushMessageReceiver.class
			.getSimpleName();

	/**
	 * 绑定请求的结果通过onBind返回，成功时保存user id和channel id。
	 *
	 * @param context
	 *            BroadcastReceiver的执行Context
	 * @param errorCode
	 *            绑定接口返回值，0 - 成功
	 * @param appid
	 *            应用id
	 * @param userId
	 *            应用user id
	 * @param channelId
	 *            应用channel id
	 * @param requestId
	 *            向服务端发起的请求id
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		String responseString = "onBind errorCode=" + errorCode + " appid="
				+ appid + " userId=" + userId + " channelId=" + channelId
				+ " requestId=" + requestId;
		LogUtils.print(TAG + responseString);

		// Only errorCode 0 counts as success. On failure, neither the bind flag nor the ids are
		// touched.
		if (errorCode == 0) {
			// 绑定成功
			Utils.setBind(context, true);
			
			SharedPreferencesUtils.savePushUserId(userId);
			SharedPreferencesUtils.savePushChannelId(channelId);
		} 
		
	}

	/**
	 * 接收透传消息的函数。
	 *
	 * @param context
	 *            上下文
	 * @param message
	 *            推送的消息
	 * @param customContentString
	 *            自定义内容,为空或者json字符串
	 */
	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		String messageString = "透传消息 message=\"" + message
				+ "\" customContentString=" + customContentString;
		LogUtils.print(TAG + messageString);

		// 从自定义内容中读取id
		if (!TextUtils.isEmpty(customContentString)) {
			JSONObject customJson = null;
			try {
				customJson = new JSONObject(customContentString);
				String id = null;
				// isNull is true for a missing key or a JSON null, so getString runs only when a
				// value is present; otherwise id stays null.
				if (!customJson.isNull("id")) {
					id = customJson.getString("id");
				}
				
				LogUtils.print("id = " + id);
			} catch (Exception e) {
				LogUtils.defaultLog(e);
			}
		}
	}

	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
		String notifyString = "通知点击 title=\"" + title + "\" description=\""
				+ description + "\" customContent=" + customContentString;
		LogUtils.print(TAG + notifyString);

		// Both default to "" so the equals checks below work when the custom content is missing or
		// fails to parse. In that case actionId stays "" and the click takes the plain open-app
		// branch.
		String actionId = "", orderId = "";

		// 从自定义内容中读取action_id和order_id
		if (!TextUtils.isEmpty(customContentString)) {
			JSONObject customJson = null;
			try {
				customJson = new JSONObject(customContentString);
				if (!customJson.isNull("action_id")) {
					actionId = customJson.getString("action_id");
				}

				if (!customJson.isNull("order_id")) {
					orderId = customJson.getString("order_id"); 
				}
				
				LogUtils.print("action_id = " + actionId);
				LogUtils.print("order_id = " + orderId);
			} catch (Exception e) {
				LogUtils.defaultLog(e);
			}
		}
		
		// need_edit_info routes to one order; any other action, including none, just opens the
		// home or login screen.
		if ("need_edit_info".equals(actionId)) {
			if (GlobalData.isLogin()) {
				ProcessUtils.initWriteOrders();
				
				final int length = PListData.writeOrders.dict.size();
				// Linear scan for the first order whose OrderId equals orderId. For example,
				// OrderIds "A", "B" with orderId "B" give 1. With no match, dictIndex stays -1 and
				// is still sent on. An empty orderId matches the first order whose OrderId is
				// still "".
				int dictIndex = -1;
				for (int i = 0; i < length; i++) {
					final Dict dict = PListData.writeOrders.dict.get(i);
					if (orderId.equals(dict.OrderId)) {
						dictIndex = i;
						break;
					}
				}
				
				if (!HomePageActivity.isCreate) {//当前程序未启动
					// FLAG_ACTIVITY_NEW_TASK is required because the receiver's Context is not an
					// Activity. The index travels in the task_order_id extra.
					Intent i = new Intent(context, HomePageActivity.class);
					i.putExtra("task_order_id", dictIndex);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
					context.startActivity(i);
				} else if (!PhoneUtils.isRunningForeground()) { //当前程序不在前台
					// In this branch the home screen is started and the same index is also
					// broadcast to ROOT_FILTER receivers.
					Intent i = new Intent(context, HomePageActivity.class);
					i.putExtra("task_order_id", dictIndex);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
					context.startActivity(i);
					
					final Intent it = new Intent(Constant.Activity.ROOT_FILTER); 
					// The root_update value ROOT_GO_TO_DATA and the task_order_id extra must match
					// what the ROOT_FILTER receiver reads.
					it.putExtra("root_update", Constant.Activity.ROOT_GO_TO_DATA);
					it.putExtra("task_order_id", dictIndex); 
					
					// Only receivers holding ROOT_PERMISSION get this broadcast.
					context.sendBroadcast(it, Constant.Activity.ROOT_PERMISSION);
				} else {
					 
					// In the foreground case no activity is started; the broadcast alone carries
					// the order index.
					final Intent it = new Intent(Constant.Activity.ROOT_FILTER); 
					it.putExtra("root_update", Constant.Activity.ROOT_GO_TO_DATA);
					it.putExtra("task_order_id", dictIndex); 
					
					context.sendBroadcast(it, Constant.Activity.ROOT_PERMISSION);
					
					
				}
			} else {
				// When not logged in, the login screen opens and no order index is passed on.
				Intent i = new Intent(context, LoginActivity.class);  
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
				context.startActivity(i);
			}
		} else {
	    	// For other actions the same login check chooses between HomePageActivity and
	    	// LoginActivity, with no order index.
	    	if (GlobalData.isLogin()) {
	    		Intent i = new Intent(context, HomePageActivity.class);  
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
				context.startActivity(i);
			} else {
				Intent i = new Intent(context, LoginActivity.class);  
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
				context.startActivity(i);
			}
		}
	}

	/**
	 * setTags() 的回调函数。
	 *
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码
	 * @param sucessTags
	 *            设置成功的tag
	 * @param failTags
	 *            设置失败的tag
	 * @param requestId
	 *            请求id
	 */
	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		// Tag callbacks only log; errorCode, the tag lists and requestId are not acted on.
		String responseString = "onSetTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		LogUtils.print(TAG + responseString);
	}

	/**
	 * delTags() 的回调函数。
	 *
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码
	 * @param sucessTags
	 *            成功删除的tag
	 * @param failTags
	 *            删除失败的tag
	 * @param requestId
	 *            请求id
	 */
	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onDelTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		LogUtils.print(TAG + responseString);
	}

	/**
	 * listTags() 的回调函数。
	 *
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码
	 * @param tags
	 *            当前应用设置的所有tag。
	 * @param requestId
	 *            请求id
	 */
	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {
		String responseString = "onListTags errorCode=" + errorCode + " tags="
				+ tags;
		LogUtils.print(TAG + responseString);
	}

	/**
	 * PushManager.stopWork() 的回调函数。
	 *
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示解绑定成功
	 * @param requestId
	 *            请求id
	 */
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		String responseString = "onUnbind errorCode=" + errorCode
				+ " requestId = " + requestId;
		LogUtils.print(TAG + responseString);

		// Only a successful unbind clears the bind flag; a failed one leaves it unchanged.
		if (errorCode == 0) {
			// 解绑定成功
			Utils.setBind(context, false);
		}
	}
	
}
