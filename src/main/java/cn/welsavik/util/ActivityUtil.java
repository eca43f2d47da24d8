package cn.welsavik.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.welsavik.common.CommonConstant;

/**
 * 页面与会话相关的公共方法
 */
public class ActivityUtil {

	/** 是否已登录：有登录用户且其ID已知 */
	public static boolean isLogin(Context context) {
		return CommonConstant.MEMBER_INFO != null && CommonConstant.MEMBER_INFO.getMemId() != null;
	}

	/**
	 * The address that the image paths of key's kind ("imageDomain", "imageDomainCanyin",
	 * "imageDomainMendian") are appended to.
	 */
	public static String getUrlPrefixUrl(Context context, String key) {
		return FileUtil.getConfigProperty(context, key);
	}

	/** 是否已入驻小区 */
	public static boolean isSettledHousing() {
		return CommonConstant.HOUSING_INFO != null && CommonConstant.HOUSING_INFO.getId() != null;
	}

	/** 是否有可用网络 */
	public static boolean checkNetWork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getWindowWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getWindowHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * The address CommonConstant.downloadImage loads for a page: "页面类名-" + image domain + path.
	 */
	public static String changeImageUrl(Context context, Class<?> cls, String path) {
		return getUrlPrefixUrlWithClassName(context, cls, "imageDomain") + path;
	}

	public static String changeImageUrlCanyin(Context context, Class<?> cls, String path) {
		return getUrlPrefixUrlWithClassName(context, cls, "imageDomainCanyin") + path;
	}

	public static String changeImageUrlMendian(Context context, Class<?> cls, String path) {
		return getUrlPrefixUrlWithClassName(context, cls, "imageDomainMendian") + path;
	}

	/** 已是完整地址的图片：只加页面类名 */
	public static String changeImageUrlNoDomain(Context context, Class<?> cls, String url) {
		return cls.getName() + "-" + url;
	}

	public static String getUrlPrefixUrlWithClassName(Context context, Class<?> cls, String key) {
		return cls.getName() + "-" + getUrlPrefixUrl(context, key);
	}

	// 启动与首页

	// 账号与设置

	// 会员中心

	// 好友、心情与私信

	// 社区

	// 商家与购物
}
