/*
 * Starts the push service with the API key read from the application's manifest meta-data. The
 * lookup reads the package's ApplicationInfo and returns null when the key or the meta-data bundle
 * is absent.
 */
package cn.welsavik.control.message;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;

/**
 * 消息推送设置：以应用的API Key启动推送服务，绑定结果（channelId、userId）由 MyPushMessageReceiver 的 onBind 保存
 */
public class MessageSetteld {

	/**
	 * 启动推送服务，API Key 取自 AndroidManifest.xml 中名为 api_key 的 meta-data
	 * 
	 * @param context 应用的Context
	 */
	public static void messageStartWork(Context context) {
		// If no api_key meta-data is present, null is passed as the key.
		PushManager.startWork(context, PushConstants.LOGIN_TYPE_API_KEY, getMetaValue(context, "api_key"));
	}

	/**
	 * 通知栏样式：推送服务替身不自行显示通知栏消息，通知由 MessageUpdateActivity 按自己的样式生成，
	 * 这里没有需要交给推送服务的样式
	 * 
	 * @param context 应用的Context
	 */
	public static void setNotificationLayout(Context context) {
	}

	/**
	 * 读取应用 meta-data 中的值，没有时为null
	 */
	private static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// metaData is null when the application declares no meta-data at all.
			if (ai.metaData != null) {
				return ai.metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package only logs the stack trace and falls through to null.
			e.printStackTrace();
		}
		return null;
	}
}
