/*
 * Process-wide mutable state kept in public static fields that activities read and write directly.
 * It holds the logged-in member with their housing and society, push identifiers, the shared image
 * loader with per-page image lists, the in-memory cart and pre-ordered dishes, version-update
 * data, page-source markers and quick log-in settings. Non-final fields start null, false or zero
 * until some page assigns them. The quick log-in address fields are filled once in
 * DemoApplication.onCreate, so they are usable only after the application has started.
 */
package cn.welsavik.common;

import android.graphics.Bitmap;

import cn.welsavik.pojo.Borough;
import cn.welsavik.pojo.FoodWare;
import cn.welsavik.pojo.Housing;
import cn.welsavik.pojo.Member;
import cn.welsavik.pojo.Society;
import cn.welsavik.util.loadImage.LoadImageCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全局常量与运行期共享数据
 */
public class CommonConstant {
	/** 登录用户，未登录时为null */
	public static Member MEMBER_INFO;
	/** 当前入驻的房子 */
	public static Housing HOUSING_INFO;
	/** 当前小区 */
	public static Society SOCIETY_INFO;
	/** 推送的用户ID与频道ID */
	public static String USER_ID;
	public static String CHANNEL_ID;
	/** 收到的推送消息ID */
	public static List<Integer> messageIdList = new ArrayList<Integer>();

	/** 图片下载与缓存 */
	public static LoadImageCache downloadImage = new LoadImageCache();
	/** 各页面（类名）已缓存的图片url */
	public static Map<String, List<String>> cacheImgUrlList = new HashMap<String, List<String>>();

	/** 内存中的购物车 */
	public static List<Map<String, String>> SHOPCAR_LIST;
	/** 订座时预点的菜 */
	public static List<FoodWare> RESERVE_FOOD_LIST = new ArrayList<FoodWare>();
	/** 店铺是否开通支付宝 yes/no */
	public static String CANYIN_ISOPENALIPAY;
	/**
	 * Holds the same yes/no flag as CANYIN_ISOPENALIPAY, but for the MENDIAN shop type.
	 */
	public static String MENDIAN_ISOPENALIPAY;
	/** 推荐商品的recommend值 */
	public static final int PRODUCT_RECOMMEND = 1;

	/** 首页天气背景图片资源 */
	public static Integer INDEX_WEATHER_BG;
	/** 首页第一次加载（检查版本） */
	public static boolean INDEX_ISFIRST = true;
	/** 会员中心主题背景 */
	public static Bitmap bitmap_bg;
	public static int theme_num;
	/** 全部区县 */
	public static List<Borough> boroughlistAll;

	/** 版本更新 */
	public static List<String> UPDATE_INFO;
	public static String UPDATE_URL;
	public static String UPDATE_APK_URL;
	public static String OLD_VERSION_NUM;
	public static String NEW_VERSION_NUM;

	/** 登录时输入的明文密码 */
	public static String NOAESPWD;

	/** 页面来源标记 */
	public static final String LOGIN_AC_FROM_INDEXCENTER = "fromIndexCenter";
	public static final String FRIEND_DATA_AC_FROM_FRIENDLIST = "fromFriendList";
	public static final String FRIEND_CENTER_AC_FROM_FRIEND_DATA = "fromFriendData";
	/** SharedPreferences名 / Bundle键 */
	public static final String ISSHOW = "isShow";

	/**
	 * QQ、新浪快速登录：登录页、令牌与用户信息的地址在登录服务的替身上（见DemoApplication），
	 * 应用标识只是替身识别用的值。
	 */
	public static final String QQ_CLIENT_ID = "stand-in-qq";
	/**
	 * Built in DemoApplication.onCreate from the qqOauth config property, with QQ_CLIENT_ID
	 * appended as the client_id query parameter; it is null before that.
	 */
	public static String QQ_OAUTH;
	public static String QQ_GET_USER_INFO;
	/**
	 * DemoApplication.onCreate leaves this and QQ_ACCESS_TOKEN null; only the address fields are
	 * filled there.
	 */
	public static String QQ_OPEN_ID;
	public static String QQ_ACCESS_TOKEN;
	/**
	 * DemoApplication sends this key twice: as client_id on the authorization address and as
	 * source on the user-info address.
	 */
	public static final String SINA_APP_KEY = "stand-in-sina";
	public static final String SINA_CONSUMER_SECRET = "stand-in-sina";
	public static String SINA_OAUTH;
	/**
	 * Copied from the sinaAccessToken config property as is, with no query string appended, unlike
	 * the other quick log-in addresses.
	 */
	public static String SINA_ACCESS_PARAMS;
	public static String SINA_GET_USER_INFO;
	public static String SINA_ACCESSTOKEN;
}
