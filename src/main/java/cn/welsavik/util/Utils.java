/*
 * Holds one static helper that replaces the calling thread's StrictMode policy with a policy that
 * permits everything.
 */
package cn.welsavik.util;

import android.content.Context;
import android.os.StrictMode;

/**
 * 类功能说明：系统版本相关设置<br/>
 */
public class Utils {

	/**
	 * Android 2.3及以上版本默认禁止在主线程中访问网络；登录页在主线程中下载QQ/新浪头像
	 * (ImageTools.getImage)，这里放开主线程的网络与磁盘访问限制。
	 */
	public static void setSystemVersionMethod(Context context) {
		// The policy applies only to the thread that runs this call.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
	}
}
