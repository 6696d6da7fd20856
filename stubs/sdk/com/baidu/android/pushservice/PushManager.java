// Stand-in for the Baidu push SDK's PushManager, which no package registry serves.
// There is no push server here: startWork answers at once with a successful bind broadcast
// to the app's own receiver, and stopWork with an unbind broadcast.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class PushManager {

	/**
	 * loginType is ignored in this stub; the Baidu SDK reads it to decide how apiKey is used to
	 * log in.
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		String channelId = Long.toString(Math.abs(UUID.nameUUIDFromBytes(
				(context.getPackageName() + apiKey).getBytes()).getMostSignificantBits()));
		JSONObject params = new JSONObject();
		try {
			params.put("appid", apiKey);
			params.put("user_id", Long.toString(Math.abs(apiKey.hashCode())));
			params.put("channel_id", channelId);
			params.put("request_id", UUID.randomUUID().toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		send(context, PushConstants.METHOD_BIND, params.toString());
	}

	public static void stopWork(Context context) {
		send(context, PushConstants.METHOD_UNBIND, "{\"request_id\":\"" + UUID.randomUUID() + "\"}");
	}

	private static void send(Context context, String method, String content) {
		Intent intent = new Intent(PushConstants.ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(PushConstants.EXTRA_METHOD, method);
		intent.putExtra(PushConstants.EXTRA_ERROR_CODE, 0);
		intent.putExtra(PushConstants.EXTRA_CONTENT, content);
		context.sendBroadcast(intent);
	}
}
