package cn.welsavik.service;

import android.app.Activity;
import android.content.Context;

/**
 * 版本更新检查
 */
public interface VersionQueryService {
	//版本检查
	public Integer checkVersion(Activity activity, String version);
	//欢迎界面请求主题
	public String requestThemeBackground(Context context);
}
