/*
 * Application subclass that records itself as the process-wide instance when the process starts.
 * On start it builds the quick log-in addresses in CommonConstant by reading config properties
 * through FileUtil and appending the fixed client keys. It also keeps the chat account name,
 * password and contact map that callers set through its setters.
 */
package cn.welsavik.common;

import android.app.Application;

import cn.welsavik.pojo.Member;
import cn.welsavik.util.FileUtil;

import java.util.Map;

/**
 * 应用入口：保存应用实例、聊天登录用的帐号与好友列表，并设置快速登录的地址
 */
public class DemoApplication extends Application {
	/**
	 * Assigned only in onCreate, so getInstance returns null if it is called before the
	 * application has been created.
	 */
	private static DemoApplication instance;

	private String userName;
	private String password;
	private Map<String, Member> contactList;

	public static DemoApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// The sign-in pages and token/user-info calls of QQ and Sina quick log-in go to the
		// sign-in stand-in on the app's server.
		CommonConstant.QQ_OAUTH = FileUtil.getConfigProperty(this, "qqOauth")
				+ "?client_id=" + CommonConstant.QQ_CLIENT_ID;
		CommonConstant.QQ_GET_USER_INFO = FileUtil.getConfigProperty(this, "qqGetUserInfo");
		CommonConstant.SINA_OAUTH = FileUtil.getConfigProperty(this, "sinaOauth")
				+ "?client_id=" + CommonConstant.SINA_APP_KEY;
		CommonConstant.SINA_ACCESS_PARAMS = FileUtil.getConfigProperty(this, "sinaAccessToken");
		CommonConstant.SINA_GET_USER_INFO = FileUtil.getConfigProperty(this, "sinaGetUserInfo")
				+ "?source=" + CommonConstant.SINA_APP_KEY;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setContactList(Map<String, Member> contactList) {
		this.contactList = contactList;
	}
}
