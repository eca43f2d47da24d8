/*
 * Keeps the app's open pages in opening order in one shared list, so the app can close pages by
 * index, drop duplicate pages of one class, or close them all on exit.
 */
package cn.welsavik.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 类功能说明：打开的页面栈，用于退出应用<br/>
 * 页面在onCreate中加入、在onDestroy中移除；退出时关闭栈中全部页面。
 */
public class ExitUtil {

	private static ExitUtil instance;
	// 按打开顺序保存的页面
	private final List<Activity> activityList = new ArrayList<Activity>();

	private ExitUtil() {
	}

	/**
	 * 获取ExitUtil的单一实例
	 */
	public synchronized static ExitUtil getInstance() {
		if (instance == null) {
			instance = new ExitUtil();
		}
		return instance;
	}

	/**
	 * 加入页面
	 */
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 移除页面（页面销毁时调用）
	 */
	public void deleteActivity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * 关闭并移除第index个页面（从0起，按打开顺序）
	 */
	public void deleteActivity(int index) {
		if (index < 0 || index >= activityList.size()) {
			return;
		}
		Activity activity = activityList.remove(index);
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}

	/**
	 * 关闭并移除与给定页面同类的、先前打开的页面，使该类页面只留一个
	 */
	public void deleteListActivity(Activity activity) {
		// Walks backwards so that removing by index does not shift entries still to be checked;
		// the page passed in is kept.
		for (int i = activityList.size() - 1; i >= 0; i--) {
			Activity old = activityList.get(i);
			if (old != activity && old.getClass() == activity.getClass()) {
				activityList.remove(i);
				if (!old.isFinishing()) {
					old.finish();
				}
			}
		}
	}

	/**
	 * 当前页面栈中的页面数
	 */
	public int getCount() {
		return activityList.size();
	}

	/**
	 * 退出应用：关闭全部页面
	 */
	public void exit() {
		// The list is copied and cleared before any page finishes, so deleteActivity calls made
		// while those pages close find nothing left to remove.
		List<Activity> all = new ArrayList<Activity>(activityList);
		activityList.clear();
		for (Activity activity : all) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
