/*
 * Shared helpers for the pages. The login and housing checks read the CommonConstant globals, and
 * the network and screen checks read the platform. Image addresses are built from configured
 * domains, with the page's class name and a dash in front. The rest opens pages: each show method
 * builds an Intent for one Activity, puts its arguments either as top-level extras or inside a
 * Bundle under a fixed key, and starts it on the given Context. The receiving page reads the same
 * key and nesting, so a key or nesting changed here must change on that page too.
 */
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
		// The context is not read. Both the member object and its id must be set, so a member
		// cleared to null or holding no id counts as logged out.
		return CommonConstant.MEMBER_INFO != null && CommonConstant.MEMBER_INFO.getMemId() != null;
	}

	/**
	 * The address that the image paths of key's kind ("imageDomain", "imageDomainCanyin",
	 * "imageDomainMendian") are appended to.
	 */
	public static String getUrlPrefixUrl(Context context, String key) {
		// Goes through FileUtil.getConfigProperty, so the result is the server address followed by
		// the configured path, and null for an unknown key.
		return FileUtil.getConfigProperty(context, key);
	}

	/** 是否已入驻小区 */
	public static boolean isSettledHousing() {
		// Like isLogin, this needs both the housing object and its id, so a housing with a null id
		// counts as not settled.
		return CommonConstant.HOUSING_INFO != null && CommonConstant.HOUSING_INFO.getId() != null;
	}

	/** 是否有可用网络 */
	public static boolean checkNetWork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network, and the manager
		// itself is guarded too, so both cases give false rather than throwing.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the int cast rounds half up for positive values: at density 1.5, 20dp
		// gives 20 * 1.5 + 0.5 = 30.5, which becomes 30px.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		// Rounds the same way as dip2px: at density 1.5, 31px gives 31 / 1.5 + 0.5 ≈ 21.17, which
		// becomes 21dp.
		return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getWindowWidth(Context context) {
		// The display metrics give pixels for the current orientation, so width and height swap
		// when the screen rotates.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getWindowHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * The address CommonConstant.downloadImage loads for a page: "页面类名-" + image domain + path.
	 */
	public static String changeImageUrl(Context context, Class<?> cls, String path) {
		// The result reads class name, "-", server plus configured image path, then path; if the
		// key is unknown the prefix is null and Java string joining puts the text "null" in its
		// place.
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
		// Skips the configured domain, since url already holds a full address; the context is not
		// read.
		return cls.getName() + "-" + url;
	}

	public static String getUrlPrefixUrlWithClassName(Context context, Class<?> cls, String key) {
		// Shared by the three changeImageUrl methods. The class name in front ties the address to
		// the page that asked for it.
		return cls.getName() + "-" + getUrlPrefixUrl(context, key);
	}

	// 启动与首页
	/** 进入首页 */
	public static void ShowSocietyIndexActivity(Context context) {
		context.startActivity(new android.content.Intent(context, cn.welsavik.control.activity.societyContent.SocietyIndexActivity.class));
	}

	/** 选择入驻小区 */
	public static void showSocietyCheckSelectHousingActivity(Context context) {
		context.startActivity(new android.content.Intent(context, cn.welsavik.control.activity.societyContent.SocietyCheckSelectHousingActivity.class));
	}

	// 账号与设置
	/** 登录 */
	public static void showLoginActivity(Context context) {
		context.startActivity(new android.content.Intent(context, cn.welsavik.control.activity.LoginNewActivity.class));
	}

	/** 设置（更多） */
	public static void showSettringActivity(Context context) {
		context.startActivity(new android.content.Intent(context, cn.welsavik.control.activity.SettingActivity.class));
	}

	/** 修改密码 */
	public static void showChangePasswordActivity(Context context) {
		context.startActivity(new android.content.Intent(context, cn.welsavik.control.activity.ChangePasswordActivity.class));
	}

	/** 意见反馈 */
	public static void showFeedBackActivity(Context context) {
		context.startActivity(new android.content.Intent(context, cn.welsavik.control.activity.FeedBackActivity.class));
	}

	/** 关于我们 */
	public static void showAboutUsActivity(Context context) {
		context.startActivity(new android.content.Intent(context, cn.welsavik.control.activity.AboutUsActivity.class));
	}

	/** 短信邀请好友：打开短信编辑，正文为邀请文本 */
	public static void showTellFriendActivity(Context context, String smsText) {
		// ACTION_SENDTO with a bare "smsto:" address opens a message editor with no recipient, so
		// the user picks who gets the invitation; "sms_body" carries the prefilled text.
		android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_SENDTO, android.net.Uri.parse("smsto:"));
		intent.putExtra("sms_body", smsText);
		context.startActivity(intent);
	}

	// 会员中心
	/** 会员中心 */
	public static void showMemberCenterActivity(Context context) {
		context.startActivity(new android.content.Intent(context, cn.welsavik.control.activity.MemberCenterActivity.class));
	}

	/**
	 * 会员资料
	 * @param member 直接显示的会员（可为null）
	 * @param memberId 要从服务器读取的会员ID（可为null）
	 */
	public static void showMemberDataActivity(Context context, cn.welsavik.pojo.Member member, Integer memberId) {
		android.content.Intent intent = new android.content.Intent(context,
				cn.welsavik.control.activity.MemberDataActivity.class);
		// Each extra is added only when its value is not null, so the data page must check which
		// of "member" and "memberId" is present. Passing both sends both.
		if (member != null) {
			intent.putExtra("member", member);
		}
		if (memberId != null) {
			intent.putExtra("memberId", memberId.intValue());
		}
		context.startActivity(intent);
	}

	/**
	 * 我的订单
	 * @param orderState 0未支付 1待发货 2待收货 3已收货 4全部
	 */
	public static void showMemberOrderListActivity(Context context, int orderState) {
		android.content.Intent intent = new android.content.Intent(context,
				cn.welsavik.control.activity.MemberOrderActivity.class);
		// The value is passed unchecked; any int outside the documented range still reaches the
		// order page.
		intent.putExtra("orderState", orderState);
		context.startActivity(intent);
	}

	/** 我的奖品 */
	public static void showMemberPriseActivity(Context context) {
		context.startActivity(new android.content.Intent(context, cn.welsavik.control.activity.MemberPrizeActivity.class));
	}

	/** 购物中心 */
	public static void showMemberShoppingActivity(Context context) {
		context.startActivity(new android.content.Intent(context,
				cn.welsavik.control.activity.memberCenter.MemberShoppingActivity.class));
	}

	/** 关注的人的动态 */
	public static void showAttentionMovingActivity(Context context) {
		context.startActivity(new android.content.Intent(context,
				cn.welsavik.control.activity.MemberAttentionMovingActivity.class));
	}

	// 好友、心情与私信
	/** 附近的人 */
	public static void showAddFriendNearbyActivity(Context context) {
		context.startActivity(new android.content.Intent(context, cn.welsavik.control.activity.MemberFriendNearbyActivity.class));
	}

	/** 摇一摇加好友 */
	public static void showAddFriendShakeActivity(Context context) {
		context.startActivity(new android.content.Intent(context, cn.welsavik.control.activity.MemberFriendShakeActivity.class));
	}

	/**
	 * 邀请好友查看帖子
	 * @param postsId 帖子ID
	 */
	public static void showInviteActivity(Context context, Integer postsId) {
		android.content.Intent intent = new android.content.Intent(context,
				cn.welsavik.control.activity.MemberFriendInviteActivity.class);
		// intValue() throws NullPointerException on a null postsId, so callers must always pass an
		// id.
		intent.putExtra("postsId", postsId.intValue());
		context.startActivity(intent);
	}

	/**
	 * 私信聊天
	 * @param privateLetter 会话对方（发送人）的私信
	 */
	public static void showMemberChatActivity(Context context, cn.welsavik.pojo.PrivateLetter privateLetter) {
		android.content.Intent intent = new android.content.Intent(context,
				cn.welsavik.control.activity.MemberChatActivity.class);
		android.os.Bundle bundle = new android.os.Bundle();
		// The letter sits inside a nested Bundle under "bundle", so the chat page reads
		// getBundleExtra("bundle") before "PrivateLetter".
		bundle.putSerializable("PrivateLetter", privateLetter);
		intent.putExtra("bundle", bundle);
		context.startActivity(intent);
	}

	/** 添加好友 */
	public static void showMemberFriendAddActivity(Context context) {
		context.startActivity(new android.content.Intent(context,
				cn.welsavik.control.activity.memberCenter.MemberFriendAddActivity.class));
	}

	/**
	 * 好友资料
	 * @param friendId 好友会员ID
	 * @param fromActivity 来源页面（可为null）
	 */
	public static void showMemberFriendDataActivity(Context context, Integer friendId, String fromActivity) {
		android.content.Intent intent = new android.content.Intent(context,
				cn.welsavik.control.activity.MemberFriendDataActivity.class);
		android.os.Bundle bundle = new android.os.Bundle();
		// putInt unboxes friendId, so a null id throws here; fromActivity is left out when null.
		bundle.putInt("friendId", friendId);
		if (fromActivity != null) {
			bundle.putString("fromActivity", fromActivity);
		}
		// putExtras copies the keys to the top level of the Intent, unlike the methods that nest
		// their Bundle under "bundle".
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * 小区里的人
	 * @param index 打开的标签页
	 */
	public static void showMemberInIndexActivity(Context context, int index) {
		android.content.Intent intent = new android.content.Intent(context,
				cn.welsavik.control.activity.memberCenter.MemberInIndexActivity.class);
		intent.putExtra("index", index);
		context.startActivity(intent);
	}

	/**
	 * 好友申请详情
	 * @param friendApplyId 好友申请ID
	 */
	public static void showMemberMessageInfoActivity(Context context, int friendApplyId) {
		android.content.Intent intent = new android.content.Intent(context,
				cn.welsavik.control.activity.MemberMessageInfoActivity.class);
		intent.putExtra("friendApplyId", friendApplyId);
		context.startActivity(intent);
	}

	// 社区

	/** 显示大图（多张图片地址以逗号分隔） */
	public static void showBigImageActivity(Context context, String imageUrl) {
		// Both short forms forward to the four-argument form, with 0 for the start position and
		// the built-in default image.
		showBigImageActivity(context, imageUrl, 0, 0);
	}

	/** 显示大图，从第position张开始 */
	public static void showBigImageActivity(Context context, String imageUrl, int position) {
		showBigImageActivity(context, imageUrl, position, 0);
	}

	/** 显示大图，从第position张开始，defaultResId为加载前显示的默认图（0为内置默认图） */
	public static void showBigImageActivity(Context context, String imageUrl, int position, int defaultResId) {
		android.content.Intent intent = new android.content.Intent(context,
				cn.welsavik.control.activity.ShowBigImageActivity.class);
		// The three keys are constants of ShowBigImageActivity, so the sender and the receiver
		// share one definition of each key.
		intent.putExtra(cn.welsavik.control.activity.ShowBigImageActivity.BIG_IMAGE_KEY, imageUrl);
		intent.putExtra(cn.welsavik.control.activity.ShowBigImageActivity.BIG_IMAGE_POSITION, position);
		intent.putExtra(cn.welsavik.control.activity.ShowBigImageActivity.BIG_IMAGE_DEFAULT, defaultResId);
		context.startActivity(intent);
	}

	/** 拨打电话 */
	public static void showCallPhoneActivity(Context context, String phoneNum) {
		// ACTION_CALL places the call without a confirm screen, so the app needs the CALL_PHONE
		// permission, or the platform refuses with a SecurityException.
		android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_CALL,
				android.net.Uri.parse("tel:" + phoneNum));
		context.startActivity(intent);
	}

	/** 帖子详情 */
	public static void showCardDetailActivity(Context context, cn.welsavik.pojo.SocietyCard societyCard) {
		android.content.Intent intent = new android.content.Intent(context,
				cn.welsavik.control.activity.SocietyCardDetailActivity.class);
		android.os.Bundle bundle = new android.os.Bundle();
		bundle.putSerializable("societyCard", societyCard);
		intent.putExtra("bundle", bundle);
		context.startActivity(intent);
	}

	/**
	 * 帖子某楼层的回复列表
	 * @param grandFather 帖子
	 * @param father 楼层（对帖子的回复）
	 * @param position 楼层位置
	 * @param brother 要回复的楼中回复（可为null）
	 */
	public static void showCardDetailReplyActivity(Context context, cn.welsavik.pojo.SocietyCard grandFather,
			cn.welsavik.pojo.SocietyCard father, int position, cn.welsavik.pojo.SocietyCard brother) {
		android.content.Intent intent = new android.content.Intent(context,
				cn.welsavik.control.activity.SocietyCardDetailReplyActivity.class);
		android.os.Bundle bundle = new android.os.Bundle();
		// The post, the floor and the optional inner reply share one Bundle under "fatherContent",
		// while position stays a top-level extra.
		bundle.putSerializable("fatherContentBundle", father);
		bundle.putSerializable("grandfatherContentBundle", grandFather);
		if (brother != null) {
			bundle.putSerializable("contentBundle", brother);
		}
		intent.putExtra("fatherContent", bundle);
		intent.putExtra("position", position);
		context.startActivity(intent);
	}

	/** 搜索帖子 */
	public static void showCardSeachActivity(Context context, java.util.List<cn.welsavik.pojo.PostsType> postsTypeList) {
		android.content.Intent intent = new android.content.Intent(context,
				cn.welsavik.control.activity.SocietyCardSeachActivity.class);
		android.os.Bundle bundle = new android.os.Bundle();
		if (postsTypeList != null) {
			// The list is copied into an ArrayList because putSerializable needs a Serializable
			// and the List interface is not one. A null list still sends an empty Bundle.
			bundle.putSerializable("postsTypeList", new java.util.ArrayList<cn.welsavik.pojo.PostsType>(postsTypeList));
		}
		intent.putExtra("bundle", bundle);
		context.startActivity(intent);
	}

	/** 抽奖转盘 */
	public static void showLotteryActivity(Context context, int activityId, int lotteryScore, String startTime,
			String stopTime) {
		android.content.Intent intent = new android.content.Intent(context,
				cn.welsavik.control.activity.societyContent.SocietyLotteryRotaryNewActivity.class);
		// The start and stop times go on as the strings given, unparsed.
		intent.putExtra("activityId", activityId);
		intent.putExtra("lotteryScore", lotteryScore);
		intent.putExtra("startTime", startTime);
		intent.putExtra("stopTime", stopTime);
		context.startActivity(intent);
	}

	/** 社区圈圈 */
	public static void showSocietyCircleListActivity(Context context) {
		context.startActivity(new android.content.Intent(context,
				cn.welsavik.control.activity.SocietyCircleListActivity.class));
	}

	/** 抽奖活动列表 */
	public static void showSocietyLotteryListActivity(Context context) {
		context.startActivity(new android.content.Intent(context,
				cn.welsavik.control.activity.societyContent.SocietyLotteryListActivity.class));
	}

	// 商家与购物

	/** 商家页：极致商家按类型打开门店或餐饮首页，其余打开商家基本信息页 */
	public static void showBusinessActivity(Context context, cn.welsavik.pojo.SocietyJoin business) {
		// Example: grade "extreme", zanType "mendian" and zanTypeId 5 open the store index with
		// shopId set to the business id and zanShopId set to 5. An "extreme" store with a null
		// zanTypeId falls through to the basic info page. The canyin branch does not test
		// zanTypeId, so a null id simply leaves "zanShopId" out of the Bundle. business must not
		// be null.
		if ("extreme".equals(business.getGrade()) && "mendian".equals(business.getZanType()) && business.getZanTypeId() != null) {
			ShowMendianShopIndexActivity(context, business.getId(), business.getZanTypeId());
		} else if ("extreme".equals(business.getGrade()) && "canyin".equals(business.getZanType())) {
			ShowCanyinShopIndexActivity(context, business.getId(), business.getZanTypeId());
		} else {
			android.content.Intent intent = new android.content.Intent(context,
					cn.welsavik.control.activity.SocietyLowBussinessInfoActivity.class);
			// The key keeps the spelling "bussinessId", which the info page reads as it stands.
			intent.putExtra("bussinessId", business.getId());
			context.startActivity(intent);
		}
	}

	/** 餐饮商家首页 */
	public static void ShowCanyinShopIndexActivity(Context context, Integer shopId, Integer zanShopId) {
		showShopIndexActivity(context, cn.welsavik.control.activity.shop.CanyinShopIndexActivity.class, shopId, zanShopId);
	}

	/** 门店商家首页 */
	public static void ShowMendianShopIndexActivity(Context context, Integer shopId, Integer zanShopId) {
		showShopIndexActivity(context, cn.welsavik.control.activity.shop.MendianShopIndexActivity.class, shopId, zanShopId);
	}

	/**
	 * Shared by both shop index pages: a null id is left out of the Bundle rather than stored, so
	 * the page must check whether the key is present.
	 */
	private static void showShopIndexActivity(Context context, Class<?> cls, Integer shopId, Integer zanShopId) {
		android.content.Intent intent = new android.content.Intent(context, cls);
		android.os.Bundle bundle = new android.os.Bundle();
		if (shopId != null) {
			bundle.putInt("shopId", shopId);
		}
		if (zanShopId != null) {
			bundle.putInt("zanShopId", zanShopId);
		}
		intent.putExtra("bundle", bundle);
		context.startActivity(intent);
	}

	/** 按分类的商家列表 */
	public static void showBusinessNewListActivity(Context context, cn.welsavik.pojo.SocietyType societyType, Integer cityId) {
		android.content.Intent intent = new android.content.Intent(context,
				cn.welsavik.control.activity.societyContent.SocietyBussinessNewListActivity.class);
		intent.putExtra("societyType", societyType);
		// A null city is sent as -1, because an int extra cannot hold null.
		intent.putExtra("cityId", cityId == null ? -1 : cityId.intValue());
		context.startActivity(intent);
	}

	/** 商家评论列表（评论概况来自商家首页） */
	public static void ShowSocietyCommentActivity(Context context, cn.welsavik.pojo.SocietyComment societyComment) {
		android.content.Intent intent = new android.content.Intent(context,
				cn.welsavik.control.activity.SocietyCommentActivity.class);
		// 评论总数为三级评论数之和，评论页以它计算好评率
		societyComment.setCommentCount(societyComment.getHighCommentNum() + societyComment.getCenterCommentNum()
				+ societyComment.getLowCommentNum());
		intent.putExtra("societyBussinessComment", societyComment);
		// shopId is added only when the business id is known; it goes as an int extra beside the
		// whole comment object.
		if (societyComment.getBussinessId() != null) {
			intent.putExtra("shopId", societyComment.getBussinessId().intValue());
		}
		context.startActivity(intent);
	}

	/** 发表评论 */
	public static void ShowSocietyCommentAddActivity(Context context, Integer businessId) {
		android.content.Intent intent = new android.content.Intent(context,
				cn.welsavik.control.activity.SocietyCommentAddActivity.class);
		// A null business id is sent as 0.
		intent.putExtra("businessId", businessId == null ? 0 : businessId.intValue());
		context.startActivity(intent);
	}

	/** 商家的优惠活动列表 */
	public static void ShowSocietyDoingsFavorableListActivity(Context context, Integer businessId) {
		android.content.Intent intent = new android.content.Intent(context,
				cn.welsavik.control.activity.societyContent.SocietyDoingsFavorableListActivity.class);
		android.os.Bundle bundle = new android.os.Bundle();
		// The id is nested under "bundle" and left out when null, as in showShopIndexActivity.
		if (businessId != null) {
			bundle.putInt("businessId", businessId);
		}
		intent.putExtra("bundle", bundle);
		context.startActivity(intent);
	}

	/** 购物车 */
	public static void ShowSocietyShopCarActivity(Context context) {
		context.startActivity(new android.content.Intent(context,
				cn.welsavik.control.activity.SocietyShopCarActivity.class));
	}

	/** 门店的商品分类 */
	public static void ShowGoodsTypeActivity(Context context, cn.welsavik.pojo.MenDianShop shop) {
		android.content.Intent intent = new android.content.Intent(context,
				cn.welsavik.control.activity.SocietyGoodsTypeActivity.class);
		android.os.Bundle bundle = new android.os.Bundle();
		// The shop is nested under "bundle", while showSocietyGoodsSingleActivity puts its shop at
		// the top level; each page reads the form sent to it.
		bundle.putSerializable("shop", shop);
		intent.putExtra("bundle", bundle);
		context.startActivity(intent);
	}

	/** 某分类的商品列表 */
	public static void showSocietyGoodsListActivity(Context context, cn.welsavik.pojo.MenDianShop shop,
			cn.welsavik.pojo.ProductType productType) {
		android.content.Intent intent = new android.content.Intent(context,
				cn.welsavik.control.activity.SocietyGoodsListActivity.class);
		android.os.Bundle bundle = new android.os.Bundle();
		bundle.putSerializable("shop", shop);
		bundle.putSerializable("productType", productType);
		intent.putExtra("bundle", bundle);
		context.startActivity(intent);
	}

	/** 商品页 */
	public static void showSocietyGoodsInfoActivityById(Context context, Integer productId) {
		android.content.Intent intent = new android.content.Intent(context,
				cn.welsavik.control.activity.SocietyGoodsInfoActivity.class);
		android.os.Bundle bundle = new android.os.Bundle();
		// "activityFlag" travels beside the product id inside the nested Bundle; a null id is sent
		// as -1.
		bundle.putString("activityFlag", "goodsId");
		bundle.putInt("productId", productId == null ? -1 : productId.intValue());
		intent.putExtra("bundle", bundle);
		context.startActivity(intent);
	}

	/** 商品图文详情 */
	public static void showGoodsInfoDetailActivity(Context context, Integer productId) {
		android.content.Intent intent = new android.content.Intent(context,
				cn.welsavik.control.activity.SocietyGoodsInfoDetailActivity.class);
		// Unlike the goods page, the detail page gets productId as a top-level extra, again with
		// -1 for null.
		intent.putExtra("productId", productId == null ? -1 : productId.intValue());
		context.startActivity(intent);
	}

	/** 门店商品下单 */
	public static void showSocietyGoodsSingleActivity(Context context, cn.welsavik.pojo.MenDianShop shop) {
		android.content.Intent intent = new android.content.Intent(context,
				cn.welsavik.control.activity.SocietyGoodsSingleActivity.class);
		// The shop goes straight onto the Intent, so SocietyGoodsSingleActivity reads it without
		// opening a nested Bundle.
		intent.putExtra("shop", shop);
		context.startActivity(intent);
	}

	/** 到商家的路线导航，jmpType为来源类型 */
	public static void showSocietyMapNavigationBusinessActivity(Context context, cn.welsavik.pojo.SocietyJoin business, int jmpType) {
		android.content.Intent intent = new android.content.Intent(context,
				cn.welsavik.control.activity.societyContent.SocietyMapNavigationBusinessActivity.class);
		android.os.Bundle bundle = new android.os.Bundle();
		bundle.putSerializable("societyJoin", business);
		// jmpType travels in the same nested Bundle as the business.
		bundle.putInt("jmpType", jmpType);
		intent.putExtra("bundle", bundle);
		context.startActivity(intent);
	}

	/** 地图上的附近商家 */
	public static void showSocietyNearByBusinessMapActivity(Context context, cn.welsavik.pojo.SocietyJoin business) {
		android.content.Intent intent = new android.content.Intent(context,
				cn.welsavik.control.activity.societyContent.SocietyMapNearByBusinessActivity.class);
		android.os.Bundle bundle = new android.os.Bundle();
		bundle.putSerializable("societyJoin", business);
		intent.putExtra("bundle", bundle);
		context.startActivity(intent);
	}
}
