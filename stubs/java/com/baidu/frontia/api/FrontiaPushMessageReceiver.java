// Stand-in for the Baidu Frontia push SDK's FrontiaPushMessageReceiver: turns the push service's
// broadcasts into callbacks. The broadcasts carry the push service's own extra names (those of its
// PushConstants, which the app's older PushMessageReceiver reads too); register the subclass for these actions:
//   ACTION_MESSAGE  "com.baidu.android.pushservice.action.MESSAGE": extras "message_string" (the
//                   pass-through message) and "extra_extra_custom_content" -> onMessage
//   ACTION_CLICK    "com.baidu.android.pushservice.action.notification.CLICK": extras "notification_title",
//                   "notification_content", "extra_extra_custom_content" -> onNotificationClicked
//   ACTION_RECEIVE  "com.baidu.android.pushservice.action.RECEIVE": the answer to a push call, extra
//                   "method" ("bind", "unbind", "set_tags", "del_tags" or "list_tags"), int "error_msg"
//                   and "request_id"; bind adds byte[] "content", the JSON {"response_params": {"appid",
//                   "user_id", "channel_id"}}; set_tags/del_tags add string lists "success_tags",
//                   "fail_tags"; list_tags adds string list "tags".
package com.baidu.frontia.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import org.json.JSONObject;

public abstract class FrontiaPushMessageReceiver extends BroadcastReceiver {
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	public static final String ACTION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_MESSAGE.equals(action)) {
			onMessage(context, intent.getStringExtra("message_string"), intent.getStringExtra("extra_extra_custom_content"));
		} else if (ACTION_CLICK.equals(action)) {
			onNotificationClicked(context, intent.getStringExtra("notification_title"),
					intent.getStringExtra("notification_content"), intent.getStringExtra("extra_extra_custom_content"));
		} else if (ACTION_RECEIVE.equals(action)) {
			String method = intent.getStringExtra("method");
			int errorCode = intent.getIntExtra("error_msg", 0);
			String requestId = intent.getStringExtra("request_id");
			if ("bind".equals(method)) {
				JSONObject params = new JSONObject();
				try {
					byte[] content = intent.getByteArrayExtra("content");
					params = new JSONObject(new String(content, "UTF-8")).getJSONObject("response_params");
				} catch (Exception e) {
					// a failed bind carries no parameters
				}
				onBind(context, errorCode, params.optString("appid", null), params.optString("user_id", null),
						params.optString("channel_id", null), requestId);
			} else if ("unbind".equals(method)) {
				onUnbind(context, errorCode, requestId);
			} else if ("set_tags".equals(method)) {
				onSetTags(context, errorCode, intent.getStringArrayListExtra("success_tags"),
						intent.getStringArrayListExtra("fail_tags"), requestId);
			} else if ("del_tags".equals(method)) {
				onDelTags(context, errorCode, intent.getStringArrayListExtra("success_tags"),
						intent.getStringArrayListExtra("fail_tags"), requestId);
			} else if ("list_tags".equals(method)) {
				onListTags(context, errorCode, intent.getStringArrayListExtra("tags"), requestId);
			}
		}
	}

	public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId,
			String requestId);

	public abstract void onUnbind(Context context, int errorCode, String requestId);

	public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
			String requestId);

	public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
			String requestId);

	public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

	public abstract void onMessage(Context context, String message, String customContentString);

	public abstract void onNotificationClicked(Context context, String title, String description,
			String customContentString);
}
