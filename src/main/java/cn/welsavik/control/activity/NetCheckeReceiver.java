/*
 * Broadcast receiver that checks connectivity once for each broadcast and passes the result to
 * every registered EventHandler. Pages add themselves to the static ehList and remove themselves
 * again; the receiver keeps no other state.
 */
package cn.welsavik.control.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.welsavik.util.ActivityUtil;

import java.util.ArrayList;

/**
 * 网络状态变化广播接收器：网络连接或断开时通知ehList中的各页面
 */
public class NetCheckeReceiver extends BroadcastReceiver {

	/** 关心网络变化的页面 */
	public static ArrayList<EventHandler> ehList = new ArrayList<EventHandler>();

	@Override
	public void onReceive(Context context, Intent intent) {
		// Connectivity is read once, and the same value goes to every handler, even if the state
		// changes during delivery.
		boolean isNetConnected = ActivityUtil.checkNetWork(context);
		// 复制一份，处理过程中页面可从ehList中移除自己
		ArrayList<EventHandler> handlers = new ArrayList<EventHandler>(ehList);
		for (EventHandler handler : handlers) {
			handler.onNetChange(isNetConnected);
		}
	}

	/**
	 * 网络变化的处理接口
	 */
	public interface EventHandler {
		/**
		 * 网络变化
		 * @param isNetConnected 网络是否连接
		 */
		public void onNetChange(boolean isNetConnected);
	}
}
