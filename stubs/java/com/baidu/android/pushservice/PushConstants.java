// Stand-in for the Baidu push SDK's PushConstants: the log-in type that PushManager.startWork takes.
package com.baidu.android.pushservice;

public class PushConstants {
	/** startWork's log-in type: the app identifies itself with its API key. */
	public static final int LOGIN_TYPE_API_KEY = 0;
}
