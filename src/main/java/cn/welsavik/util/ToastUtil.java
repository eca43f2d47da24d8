/*
 * Static helpers that build an Android Toast from the given context and show it at once. makeText
 * always uses the short duration, while showToast passes the caller's duration through.
 */
package cn.welsavik.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 类功能说明：应用的提示信息<br/>
 */
public class ToastUtil {

	/**
	 * 显示提示
	 * 
	 * @param context
	 * @param content 提示内容
	 * @param duration Toast.LENGTH_SHORT(0) 或 Toast.LENGTH_LONG(1)
	 */
	public static void showToast(Context context, String content, int duration) {
		Toast.makeText(context, content, duration).show();
	}

	/**
	 * 显示短提示
	 */
	public static void makeText(Context context, String content) {
		Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
	}
}
