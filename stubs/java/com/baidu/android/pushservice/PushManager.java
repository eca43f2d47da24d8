// Stand-in for the Baidu push SDK's PushManager: the push service the app binds to. startWork() binds
// this install on a thread of its own and answers, as the push service does, with the broadcast
// "com.baidu.android.pushservice.action.RECEIVE" to the app's own package: extra "method" "bind", int
// "error_msg" 0 and byte[] "content", the JSON {"response_params": {"appid", "user_id", "channel_id"}}
// (read by FrontiaPushMessageReceiver). An empty API key fails the bind (error_msg 30602, no content).
// The ids are fixed for the install, kept in the service's own preferences.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
	private static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";

	/**
	 * loginType is ignored in this stub, which always binds by API key; the real PushManager
	 * accepts other login types too.
	 */
	public static void startWork(Context context, int loginType, final String apiKey) {
		final Context app = context.getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(ACTION_RECEIVE);
				intent.setPackage(app.getPackageName());
				intent.putExtra("method", "bind");
				if (apiKey == null || apiKey.length() == 0) {
					intent.putExtra("error_msg", 30602);
				} else {
					SharedPreferences ids = app.getSharedPreferences("stand_in_push_service", 0);
					if (!ids.contains("channel_id")) {
						ids.edit().putString("channel_id", String.valueOf(Math.abs(UUID.randomUUID().getLeastSignificantBits() % 10000000000L)))
								.putString("user_id", String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits() % 100000000000L)))
								.commit();
					}
					// The appid here is the API key's hash code, not an id the real push service
					// gives.
					String content = "{\"response_params\":{\"appid\":\"" + apiKey.hashCode() + "\",\"user_id\":\""
							+ ids.getString("user_id", "") + "\",\"channel_id\":\"" + ids.getString("channel_id", "") + "\"}}";
					intent.putExtra("error_msg", 0);
					try {
						intent.putExtra("content", content.getBytes("UTF-8"));
					} catch (java.io.UnsupportedEncodingException e) {
						throw new IllegalStateException(e);
					}
				}
				app.sendBroadcast(intent);
			}
		}).start();
	}
}
