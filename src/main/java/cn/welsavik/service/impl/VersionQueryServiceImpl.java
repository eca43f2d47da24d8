/*
 * Reads the installed app's version code and name, fetches a JSON reply from the given URL, and
 * compares its versionCode with the installed one to pick 0, 1 or 2. Along the way it stores the
 * installed and remote version names and the list of update notes in static CommonConstant fields
 * for other code to read. The second method reads a request URL from config under a key, fetches
 * it and returns the reply's loadingPath, or null.
 */
package cn.welsavik.service.impl;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.service.VersionQueryService;
import cn.welsavik.util.FileUtil;
import cn.welsavik.util.HttpRequestUtil;
import cn.welsavik.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**   
 * ClassName: VersionQueryServiceImpl <br/>
 * function: 查询多个版本信息接口实现类
 */
public class VersionQueryServiceImpl implements VersionQueryService {

	/**
	 * 
	 * 版本检查
	 * 
	 * @param url
	 * @return 0：不需要升级 1：市场升级 2：自动升级
	 */
	public Integer checkVersion(Activity activity, String url) {

		int updateVersion = 0;
		PackageManager packageManager = activity.getPackageManager();
		// If the package lookup throws, this fresh PackageInfo is kept, so oldVersion reads as 0
		// and oldVersionNum as null.
		PackageInfo packInfo = new PackageInfo();
		try {
			packInfo = packageManager.getPackageInfo(activity.getPackageName(),
					0);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		int oldVersion = packInfo.versionCode;
		String oldVersionNum = packInfo.versionName;
		// Stored before the request, so the installed name is set even when the network call
		// fails.
		CommonConstant.OLD_VERSION_NUM = oldVersionNum;
		// 检查更新
		String result = HttpRequestUtil.parsedResponseData(url, null);
		int newVersion = 0;
		int updateType = 0;// 1:有更新，版本强制更新 0：有更新，不是强制更新
		if (!StringUtil.isNull(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// A missing key throws and skips the rest; if versionCode parses but updateType is
				// absent, updateType stays 0 and a newer version still yields 1.
				newVersion = jsonObject.getInt("versionCode");
				updateType = jsonObject.getInt("updateType");
				if (jsonObject.has("versionName")
						&& jsonObject.getString("versionName") != null) {
					CommonConstant.NEW_VERSION_NUM = jsonObject
							.getString("versionName");
				}

				if (jsonObject.has("updateInfo")) {
					JSONArray updateInfoArray = jsonObject
							.getJSONArray("updateInfo");
					if (updateInfoArray != null && updateInfoArray.length() > 0) {
						List<String> infoList = new ArrayList<String>();
						// Every element must be an object with an info string; one bad entry
						// aborts the loop and leaves UPDATE_INFO as it was.
						for (int i = 0; i < updateInfoArray.length(); i++) {
							JSONObject info_jsonObject = updateInfoArray
									.getJSONObject(i);
							String info = info_jsonObject.getString("info");
							infoList.add(info);
						}
						if (infoList != null && infoList.size() > 0) {
							CommonConstant.UPDATE_INFO = infoList;
						}
					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Example: installed 5, remote 6 with updateType 0 gives 1, any other updateType gives 2;
		// remote 0 means nothing was parsed, so 0.
		if (newVersion != 0 && newVersion > oldVersion) {
			if (updateType == 0) {
				updateVersion = 1;

			} else {
				updateVersion = 2;
			}
		}
		return updateVersion;

	}

	/**
	 * 
	 * 查询闪屏图片
	 * 
	 * @param context
	 * @return
	 */
	public String requestThemeBackground(Context context) {

		// The config value is used directly as the request URL.
		String result = FileUtil.getConfigProperty(context,
				"requestThemeBackground");
		String responseData = HttpRequestUtil.parsedResponseData(result, null);
		if (!StringUtil.isNull(responseData)) {
			try {
				JSONObject jsonObject = new JSONObject(responseData);
				String loadingPath = jsonObject.getString("loadingPath");
				return loadingPath;
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		// Reached when the reply is empty or lacks loadingPath.
		return null;
	}

}
