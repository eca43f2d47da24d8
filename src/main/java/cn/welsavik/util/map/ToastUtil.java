/*
 * Shows long-duration toasts on the map screens, built either from literal text or from a string
 * resource id.
 */
package cn.welsavik.util.map;

import android.content.Context;
import android.widget.Toast;

/**
 * 类功能说明：地图页面的提示信息<br/>
 */
public class ToastUtil {

	/**
	 * 显示提示文字
	 */
	public static void show(Context context, String info) {
		Toast.makeText(context, info, Toast.LENGTH_LONG).show();
	}

	/**
	 * 显示字符串资源
	 */
	public static void show(Context context, int info) {
		Toast.makeText(context, info, Toast.LENGTH_LONG).show();
	}
}
