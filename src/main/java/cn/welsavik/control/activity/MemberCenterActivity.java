/*
 * Shows the member's own profile page: name, avatar, background, sex icon, signature and red dots
 * for new fans, visitors and notices, and sends taps on its tiles to other screens. onCreate and
 * onRestart choose a logged-in or logged-out mode, which decides how views are bound, where each
 * tile's listener leads and whether data is loaded. For a logged-in user, getAllData starts a
 * chain: QueryTodayVisitorThread fetches today's visitor count, its handler starts
 * getMemberInfoRunnable, and that runnable's handler calls setShowData on the UI thread, falling
 * back to the serialized cache when the query fails. Results from child screens clear a counter
 * and start updateMimRunnable, whose handler hides the matching red dot. The fields member,
 * visitorNum, the three counters and what are shared between the UI thread and these worker
 * threads.
 */
package cn.welsavik.control.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.memberCenter.MemberDimensionsCodeActivity;
import cn.welsavik.control.activity.memberCenter.MemberShoppingActivity;
import cn.welsavik.control.activity.talkmian.TalkmainActivity;
import cn.welsavik.control.view.ChildCilckRelativeLayout;
import cn.welsavik.control.view.LeapScrollView;
import cn.welsavik.pojo.Member;
import cn.welsavik.service.MemberNewMimService;
import cn.welsavik.service.MemberQueryService;
import cn.welsavik.service.MemberXmlUpdateService;
import cn.welsavik.service.impl.MemberNewMimServiceImpl;
import cn.welsavik.service.impl.MemberQueryServiceImpl;
import cn.welsavik.service.impl.MemberXmlUpdateServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.CacheObjectUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.ImageTools;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import com.easemob.chat.EMChat;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemberCenterActivity extends BaseActivity {

	private TextView title_tv, member_name_tv, member_center_Sign_tv,
			member_visitor_new_info_num_tv;
	// bitmap_save_path:图片保存的路径
	private String user_name, bitmap_save_path, center_background;
	private Button title_right_bt, member_center_editing_bt,
			member_center_user_into_login_bt;
	private ImageView member_center_bg_iv,// 背景图
			member_center_photo_iv,// 头像
			member_sex_im;
	/**
	 * Pull-to-refresh container. refreshCenterData looks it up again and attaches the refresh
	 * listener.
	 */
	private LeapScrollView myScrollview;
	private Bitmap user_photo, user_background;
	/**
	 * Created lazily by whichever worker thread needs it first.
	 */
	private MemberQueryService memberService;
	private MemberNewMimService MemberMimService;
	private LinearLayout title_left_ll, title_right_ll,
			member_voucher_order_ll, member_friend_circle_rl,
			member_friend_shop_car_rl, member_attention_info_rl,
			member_my_friend_info_rl,
			member_center_user_qrcode_rl, member_center_user_moodr_rl,
			member_voucher_ll, member_datum_show_business,
			member_datum_show_prize_rl;
	private RelativeLayout member_attention_fans_rl, member_visitor_info_rl,
			member_info_rl, member_center_no_login_hint_rl,
			member_center_user_message;
	/**
	 * Last loaded profile, assigned by getMemberInfoRunnable or by cache reads. setShowData
	 * dereferences it directly, so every caller first checks that it is non-null and has a memId.
	 */
	private Member member;
	/**
	 * Login state as of the last onCreate or onRestart. Click listeners test this rather than
	 * asking ActivityUtil again, and onRestart compares it with the current state to decide
	 * whether to reload.
	 */
	private boolean whetherLogin = true;
	private File sdcardDir;
	private LeapScrollView.Refresh refresh;// 刷新数据监听器

	private Context zone_context;
	private ChildCilckRelativeLayout member_data_rl;
	/**
	 * Filled by getAllMim in setRedDot. Counts are stored as text under the keys "newFansNumber",
	 * "newVisitorNumber" and "newNoticeNumber".
	 */
	private Map<String,String> resultMap = new HashMap<String,String>();
	private TextView activity_member_new_center_fans_red_iv,activity_member_new_center_fangke_red_iv,activity_member_new_center_tongzhi_tv;
	/**
	 * The three counters are sent to the server by updateMimRunnable. Each one is zeroed when its
	 * child screen returns, and when their sum reaches zero updateMimHandler calls
	 * beginBaseActivityThread.
	 */
	private int newFansNumber = 0;//新增的粉丝数量
	private int newVisitorNumber = 0;//新增的访客数量
	private int newNoticeNumber = 0;//新增的通知数量
	/**
	 * 1 means fans, 2 visitors and 3 notices, set in onActivityResult; 0 means nothing to hide. It
	 * becomes message.what in updateMimRunnable.
	 */
	private int what = 0;//让不同的红点显示消失标示
	/**
	 * Written by QueryTodayVisitorThread. getMemberInfoHandler copies it into member only when it
	 * is non-null and positive; otherwise it stores "0".
	 */
	private Integer visitorNum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView, or Android throws when
		// adding the feature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_member_new_center);
		zone_context = this;
		ExitUtil.getInstance().addActivity(this);
		tabRegisterView(this);
		changeTable("member", this);
		// registerView has to run before bindListener because the listeners attach to the views it
		// finds. It also runs setShowPage, which sets bitmap_save_path and the cache file names
		// that getAllData's display path relies on.
		if (ActivityUtil.isLogin(zone_context)) {
			beginBaseActivityThread(this);
			registerView();
			bindListener(true);
			getAllData();
			determineUserLogin(true);
			whetherLogin = true;
		} else {
			// The logged-out branch skips beginBaseActivityThread and getAllData, so no network
			// query is made and the page shows placeholder images.
			registerView();
			bindListener(false);
			determineUserLogin(false);
			whetherLogin = false;
		}

	}

	// 实例化控件
	private void registerView() {

		// 标题栏
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title_right_ll = (LinearLayout) findViewById(R.id.title_right_ll);
		title_right_bt = (Button) findViewById(R.id.title_right);
		title_tv = (TextView) findViewById(R.id.title_tv);
		// 内容
		myScrollview = (LeapScrollView) findViewById(R.id.member_center_user_control_sl);
		member_center_bg_iv = (ImageView) findViewById(R.id.member_center_bg_iv);
		member_center_photo_iv = (ImageView) findViewById(R.id.member_center_photo_iv);
		member_info_rl = (RelativeLayout) findViewById(R.id.member_info_rl);
		member_center_no_login_hint_rl = (RelativeLayout) findViewById(R.id.member_center_no_login_hint_rl);
		member_center_user_into_login_bt = (Button) findViewById(R.id.member_center_user_into_login_bt);
		member_name_tv = (TextView) findViewById(R.id.member_name_tv);
		member_sex_im = (ImageView) findViewById(R.id.member_sex_im);
		member_center_editing_bt = (Button) findViewById(R.id.member_center_editing_bt);
		member_center_user_qrcode_rl = (LinearLayout) findViewById(R.id.member_center_user_qrcode_rl);
		member_center_Sign_tv = (TextView) findViewById(R.id.member_center_Sign_tv);
		member_center_user_moodr_rl = (LinearLayout) findViewById(R.id.member_center_user_moodr_rl);
		member_attention_fans_rl = (RelativeLayout) findViewById(R.id.member_attention_fans_rl);
		member_friend_circle_rl = (LinearLayout) findViewById(R.id.member_friend_circle_rl);
		member_friend_shop_car_rl = (LinearLayout) findViewById(R.id.member_friend_shop_car_rl);
		member_attention_info_rl = (LinearLayout) findViewById(R.id.member_attention_info_rl);
		member_my_friend_info_rl = (LinearLayout) findViewById(R.id.member_my_friend_info_rl);
		member_visitor_info_rl = (RelativeLayout) findViewById(R.id.member_visitor_info_rl);
		member_friend_circle_rl = (LinearLayout) findViewById(R.id.member_friend_circle_rl);
		member_center_user_message = (RelativeLayout) findViewById(R.id.member_center_user_message);
		member_voucher_order_ll = (LinearLayout) findViewById(R.id.member_voucher_order_ll);
		member_voucher_ll = (LinearLayout) findViewById(R.id.member_voucher_ll);
		member_datum_show_business = (LinearLayout) findViewById(R.id.member_datum_show_business);
		member_datum_show_prize_rl = (LinearLayout) findViewById(R.id.member_datum_show_prize_rl);
		// Child clicks on this layout are switched on with setChildClick(true) once
		// getMemberInfoHandler gets any of its three results.
		member_data_rl = (ChildCilckRelativeLayout) findViewById(R.id.member_data_rl);
		activity_member_new_center_fans_red_iv = (TextView) findViewById(R.id.activity_member_new_center_fans_red_iv);
		activity_member_new_center_fangke_red_iv = (TextView) findViewById(R.id.activity_member_new_center_fangke_red_iv);
		activity_member_new_center_tongzhi_tv = (TextView) findViewById(R.id.activity_member_new_center_tongzhi_tv);
		
		// Runs after every lookup, because setShowPage touches the title views and myScrollview.
		setShowPage();
	}

	// 设置页面现实
	private void setShowPage() {
		title_left_ll.setVisibility(View.GONE);
		title_right_ll.setVisibility(View.VISIBLE);
		title_right_bt
				.setBackgroundResource(R.drawable.activity_member_center_setting_bt);
		title_tv.setText("我的小窝");
		// The cache directory is rebuilt from the storage root's parent and name. For example,
		// "/storage/emulated/0" becomes "/storage/emulated" + "/" + "0" +
		// "/zan_society/imagecache/", and the avatar file is that path plus user_name.
		sdcardDir = Environment.getExternalStorageDirectory();
		bitmap_save_path = sdcardDir.getParent() + "/" + sdcardDir.getName()
				+ "/zan_society/imagecache/";// SD卡上的图片缓存目录
		getMemberPhotoName();
		refreshCenterData();
	}
	/**
	 * getAllMim is called on whatever thread calls this; setShowData calls it after a profile
	 * load. Visibility changes are posted to each dot's view. For fans, a missing or empty value
	 * hides the dot and zeroes the counter. "3" stores 3 and shows the dot, while "0" changes
	 * neither the counter nor the visibility. The visitor and notice entries are parsed without an
	 * emptiness check, so the map must carry both keys with numeric text. A zero there stores 0
	 * and hides the dot.
	 */
	private void setRedDot(){
		resultMap = getAllMim();
		if (resultMap !=  null && ActivityUtil.isLogin(zone_context)) {
			activity_member_new_center_fans_red_iv.post(new Runnable() {
				@Override
				public void run() {

					if (!StringUtil.isNull(resultMap.get("newFansNumber"))) {

						if (Integer.parseInt(resultMap.get("newFansNumber")) != 0) {
							newFansNumber = Integer.parseInt(resultMap
									.get("newFansNumber"));
							activity_member_new_center_fans_red_iv
									.setVisibility(View.VISIBLE);
						}
					} else {
						newFansNumber = 0;
						activity_member_new_center_fans_red_iv
								.setVisibility(View.GONE);
					}

				}
			});
			activity_member_new_center_fangke_red_iv.post(new Runnable() {

				@Override
				public void run() {
					if (Integer.parseInt(resultMap.get("newVisitorNumber")) != 0) {
						newVisitorNumber = Integer.parseInt(resultMap
								.get("newVisitorNumber"));
						activity_member_new_center_fangke_red_iv
						.setVisibility(View.VISIBLE);
					}
					else {
						newVisitorNumber = Integer.parseInt(resultMap
								.get("newVisitorNumber"));
						activity_member_new_center_fangke_red_iv
								.setVisibility(View.GONE);
					}

				}
			});
			
			activity_member_new_center_tongzhi_tv.post(new Runnable() {
				@Override
				public void run() {
					if (Integer.parseInt(resultMap.get("newNoticeNumber")) != 0) {
						newNoticeNumber = Integer.parseInt(resultMap
								.get("newNoticeNumber"));
						activity_member_new_center_tongzhi_tv
								.setVisibility(View.VISIBLE);
					} else {
						newNoticeNumber = Integer.parseInt(resultMap
								.get("newNoticeNumber"));
						activity_member_new_center_tongzhi_tv
								.setVisibility(View.GONE);
					}
				}
			});
			
		}
	}

	/**
	 * For user name "u1" this yields "u1_photo" and "u1_background". Both are file names inside
	 * bitmap_save_path.
	 */
	private void getMemberPhotoName() {
		if (CommonConstant.MEMBER_INFO != null
				&& CommonConstant.MEMBER_INFO.getUserName() != null) {
			user_name = CommonConstant.MEMBER_INFO.getUserName() + "_photo";
			center_background = CommonConstant.MEMBER_INFO.getUserName()
					+ "_background";
		}
	}

	// 为各控件设置监听器
	private void bindListener(boolean isLogin) {
		// 标题栏
		title_right_ll.setOnClickListener(title_right_bt_listener);
		// The settings button and the avatar get the same listener in both modes. Because
		// onRestart calls this again, each call replaces whatever listeners were set before.
		member_center_photo_iv.setOnClickListener(member_center_photo_listener);
		// Logged in, each tile gets its own screen. Logged out, the background and edit button
		// lose their listeners and every tile opens the login screen.
		if (isLogin) {
			// 内容
			member_center_bg_iv.setOnClickListener(member_center_bg_iv_touch);
			member_center_editing_bt.setOnClickListener(member_center_editing_listener);
			// 关注/粉丝
			member_attention_fans_rl.setOnClickListener(member_attention_fans_rl_listener);
			member_attention_info_rl.setOnClickListener(member_attention_info_rl_listener);
			member_my_friend_info_rl.setOnClickListener(member_my_friend_info_rl_listener);
			member_center_user_moodr_rl.setOnClickListener(member_center_user_moodr_rl_listener);
			member_visitor_info_rl.setOnClickListener(member_visitor_info_rl_listener);
			member_friend_circle_rl.setOnClickListener(member_friend_circle_ll_listener);
			member_center_user_qrcode_rl.setOnClickListener(member_center_user_qrcode_listener);
			member_center_user_message.setOnClickListener(member_center_user_message_listener);
			member_datum_show_business.setOnClickListener(member_datum_show_listener);
			member_voucher_order_ll.setOnClickListener(member_voucher_order_listener);
			member_voucher_ll.setOnClickListener(member_voucher_listener);
			member_friend_shop_car_rl.setOnClickListener(member_friend_shop_car_rl_listener);
			member_datum_show_prize_rl.setOnClickListener(member_datum_show_prize_listener);
			
		} else {
			// 内容
			member_center_bg_iv.setOnClickListener(null);
			member_center_editing_bt.setOnClickListener(null);
			// 关注/粉丝
			member_attention_fans_rl.setOnClickListener(member_center_user_into_login_bt_listener);
			member_attention_info_rl.setOnClickListener(member_center_user_into_login_bt_listener);
			member_my_friend_info_rl.setOnClickListener(member_center_user_into_login_bt_listener);
			member_center_user_moodr_rl.setOnClickListener(member_center_user_into_login_bt_listener);
			member_visitor_info_rl.setOnClickListener(member_center_user_into_login_bt_listener);
			member_friend_circle_rl.setOnClickListener(member_center_user_into_login_bt_listener);
			member_center_user_qrcode_rl.setOnClickListener(member_center_user_into_login_bt_listener);
			member_center_user_message.setOnClickListener(member_center_user_into_login_bt_listener);
			member_datum_show_business.setOnClickListener(member_center_user_into_login_bt_listener);
			member_voucher_order_ll.setOnClickListener(member_center_user_into_login_bt_listener);
			member_voucher_ll.setOnClickListener(member_center_user_into_login_bt_listener);
			member_friend_shop_car_rl.setOnClickListener(member_center_user_into_login_bt_listener);
			member_datum_show_prize_rl.setOnClickListener(member_center_user_into_login_bt_listener);
		}
	}

	// 设置用户头像
	private void setUserPhoto() {
		// 从SD卡中取得图片的缓存
		user_photo = ImageTools.getPhotoFromSDCard(bitmap_save_path
				+ user_name, ActivityUtil.dip2px(zone_context, 70),
				ActivityUtil.dip2px(zone_context, 70));
		// The avatar comes from the SD cache first, decoded at 70dp square. Failing that, it is
		// downloaded from the big photo URL, or from the normal photo URL when no big photo is
		// set.
		if (user_photo != null) {
			member_center_photo_iv.setImageBitmap(user_photo);
			// Only the field is cleared; the ImageView keeps showing the bitmap.
			user_photo = null;
		} else {
			String url = null;
			if (!StringUtil.isNull(member.getMemberPhotoBig())) {
				// 大头像
				url = ActivityUtil.changeImageUrl(zone_context,
						MemberCenterActivity.class, member.getMemberPhotoBig());
			} else {
				// 普通头像
				url = ActivityUtil.changeImageUrl(zone_context,
						MemberCenterActivity.class, member.getMemberPhoto());
			}
			// Re-queuing is skipped when the view's tag already equals the URL plus ",true".
			// String.valueOf turns a null tag into "null", so an untagged view always gets a task.
			String tag = url + "," + true;
			if (!tag.equals(String.valueOf(member_center_photo_iv.getTag()))) {
				member_center_photo_iv
						.setBackgroundResource(R.drawable.member_photo);
				CommonConstant.downloadImage.addTask(url,
						member_center_photo_iv);
			}
			// doTask runs even when nothing new was queued. It is keyed by this class name, the
			// same key under which onDestroy looks up cacheImgUrlList.
			CommonConstant.downloadImage
					.doTask(MemberCenterActivity.class.getName());
		}
	}

	// 设置用户背景
	private void setUsetBackground() {
		// 从SD卡中取得图片的缓存
		user_background = ImageTools.getPhotoFromSDCard(bitmap_save_path
				+ center_background, ActivityUtil
				.getWindowWidth(zone_context), ActivityUtil.dip2px(zone_context,
				170));
		// Sources in order: the SD cache decoded at window width by 170dp; then the bitmap just
		// picked on the theme screen, while theme is "theme"; then a download of the member's
		// background URL.
		if (user_background != null) {
			member_center_bg_iv.setImageBitmap(user_background);
			user_background = null;
		} else if (!StringUtil.isNull(theme) && "theme".equals(theme)
				&& CommonConstant.bitmap_bg != null) {
			// 显示刚选择的主题背景
			member_center_bg_iv.setImageBitmap(CommonConstant.bitmap_bg);
			// Cleared so the next call goes back to the cache or the download instead of showing
			// the theme bitmap again.
			theme = null;
		} else {
			String url = ActivityUtil.changeImageUrl(zone_context,
					MemberCenterActivity.class, member.getMemberBackground());
			String tag = url + "," + true;
			if (!tag.equals(String.valueOf(member_center_bg_iv.getTag()))) {
				member_center_bg_iv
						.setBackgroundResource(R.drawable.member_center_bg);
				CommonConstant.downloadImage
						.addTask(url, member_center_bg_iv);
			}
			CommonConstant.downloadImage
					.doTask(MemberCenterActivity.class.getName());
		}
	}

	// 显示数据信息
	private void setShowData() {
		// Nickname first, then user name. If both are empty the text view keeps whatever it showed
		// before.
		if (!StringUtil.isNull(member.getNickName())) {
			member_name_tv.setText(member.getNickName());
		} else {
			if (!StringUtil.isNull(member.getUserName())) {
				member_name_tv.setText(member.getUserName());
			} 
		}
		setUserPhoto();
		setUsetBackground();

		// An empty sex hides the icon. "boy" and "girl" choose a drawable; any other value shows
		// the icon with its previous background.
		if (StringUtil.isNull(member.getSex())) {
			member_sex_im.setVisibility(View.GONE);
		} else {
			member_sex_im.setVisibility(View.VISIBLE);

			if (member.getSex().equals("boy")) {
				member_sex_im
						.setBackgroundResource(R.drawable.circle_member_list_boy);
			} else if (member.getSex().equals("girl")) {
				member_sex_im
						.setBackgroundResource(R.drawable.circle_member_list_girl);
			}
		}
		// 设置签名
		if (StringUtil.isNull(member.getSignature())) {
			member_center_Sign_tv.setText("您现在还没有签名哦！");
		} else {
			member_center_Sign_tv.setText(member.getSignature());
		}
		setRedDot();
		if (!StringUtil.isNull(member.getTodayVisitorsNum())
				&& !"0".equals(member.getTodayVisitorsNum())
				&& "false".equals(zone_context
						.getSharedPreferences(CommonConstant.ISSHOW, MODE_PRIVATE)
						.getString("location_privince", "").trim())) {
		}

		// These session fields are copied from the current MEMBER_INFO before member replaces it,
		// so they survive the swap. MEMBER_INFO must be non-null here.
		member.setMemId(CommonConstant.MEMBER_INFO.getMemId());
		member.setPassword(CommonConstant.MEMBER_INFO.getPassword());
		member.setLogState(CommonConstant.MEMBER_INFO.getLogState());
		member.setRemState(CommonConstant.MEMBER_INFO.getRemState());
		member.setIsSign(CommonConstant.MEMBER_INFO.getIsSign());
		member.setSignAddTime(CommonConstant.MEMBER_INFO.getSignAddTime());
		CommonConstant.MEMBER_INFO = member;
		// 把小区ID赋值给住房实体类
		if (CommonConstant.HOUSING_INFO != null) {
			if (CommonConstant.HOUSING_INFO.getSocietyId() == null
					&& CommonConstant.SOCIETY_INFO != null
					&& CommonConstant.SOCIETY_INFO.getId() != null) {
				CommonConstant.HOUSING_INFO.setSocietyId(CommonConstant.SOCIETY_INFO
						.getId());
			}
			CommonConstant.MEMBER_INFO.setHousing(CommonConstant.HOUSING_INFO);
		}
		// 更新用户的xml
		MemberXmlUpdateService memberUpdateXmlService = new MemberXmlUpdateServiceImpl(
				this);
		// The merged member is saved to the XML store and to the object cache under its user name.
		// That is the key getAllData and getMemberInfoHandler read back when the network fails.
		memberUpdateXmlService.addMemberToXml(CommonConstant.MEMBER_INFO);
		CacheObjectUtil.getInstance(zone_context).saveObject(member,
				member.getUserName());
	}

	// 获取并显示全部信息,网络不好连接失败的情况
	private void getAllData() {

		// With a network, the visitor-count thread starts the load chain. Without one, the cached
		// object is used only if it has a memId and a user name; otherwise a toast reports the
		// failure.
		if (ActivityUtil.checkNetWork(zone_context)) {
			// 获取用户资料
			Thread getMemberInfoThread = new Thread(
					new QueryTodayVisitorThread());
			getMemberInfoThread.start();
		} else {
			member = (Member) CacheObjectUtil
					.getInstance(zone_context).readObject(
							CommonConstant.MEMBER_INFO.getUserName());
			if (member != null && member.getMemId() != null
					&& !StringUtil.isNull(member.getUserName())) {
				setShowData();
			} else {
				ToastUtil.showToast(zone_context, "网络连接失败！", 0);
			}
		}
	}

	// 下拉刷新数据监听器
	private void refreshCenterData() {
		// onRestart calls this again, so each restart installs a fresh Refresh listener on the
		// scroll view.
		myScrollview = (LeapScrollView) findViewById(R.id.member_center_user_control_sl);
		refresh = new LeapScrollView.Refresh() {
			@Override
			public void refreshData() {
				// 判断是否登录
				if (ActivityUtil.isLogin(zone_context)) {
					// A pull refreshes data only while logged in; logged out, the gesture loads
					// nothing.
					getAllData();
				}
			}

			@Override
			public void loadMoreData() {

			}
		};
		myScrollview.setRefresh(refresh);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back runs onBackPressed and the zoom-out transition, and the event still goes on to
		// super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.onBackPressed();
			overridePendingTransition(R.anim.zoom_out_enter,
					R.anim.zoom_out_exit);
		}
		return super.onKeyDown(keyCode, event);
	}

	private String theme = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code, not the request code, selects the case. 1 comes from the theme screen,
		// 2 from profile editing, and 3, 4 and 5 from the fans, visitors and notices screens. For
		// code 1 with "yes", the new theme bitmap is shown and the shared copy is released.
		if (resultCode == 1 && data != null && data.getExtras() != null) {
			String result = data.getExtras().getString("result");
			if (!StringUtil.isNull(result) && "yes".equals(result)
					&& CommonConstant.bitmap_bg != null) {
				// 主题背景设置完成，显示新背景
				member_center_bg_iv.setImageBitmap(CommonConstant.bitmap_bg);
				theme = null;
				CommonConstant.bitmap_bg = null;
			}
		} else {
			if (resultCode == 2 && data != null && data.getExtras() != null) {
				String result = data.getExtras().getString("dataResult");
				if (!StringUtil.isNull(result) && "yes".equals(result)) {
					// 会员资料修改完成,重新查询用户资料
					Thread getMemberInfoThread = new Thread(
							new getMemberInfoRunnable());
					getMemberInfoThread.start();
				}
			}else if(resultCode == 3){
				newFansNumber = 0;
				what = 1;
			}else if(resultCode == 4){
				newVisitorNumber = 0;
				what = 2;
			}else if(resultCode == 5){
				newNoticeNumber = 0;
				what = 3;
			}
			// For every result code other than 1, the counters are written back to the server.
			// Codes 3 to 5 zero one counter first; for any other code only the current values are
			// sent.
			Thread updateMimThread = new Thread(new updateMimRunnable());
			updateMimThread.start();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onRestart() {
		// Inside the logged-in branch the comparison only differs when whetherLogin was false. So
		// data reloads only when the user has just logged in, not on every return to this screen.
		if (ActivityUtil.isLogin(zone_context)) {
			getMemberPhotoName();
			bindListener(true);
			refreshCenterData();
			if (whetherLogin != ActivityUtil.isLogin(zone_context)) {
				getAllData();
			}
			determineUserLogin(true);
			whetherLogin = true;
		} else {
			// Logging out swaps listeners and shows the placeholders, but member and
			// CommonConstant.MEMBER_INFO are left unchanged.
			bindListener(false);
			determineUserLogin(false);
			whetherLogin = false;
		}
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		ExitUtil.getInstance().deleteActivity(this);
		// Memory cache keys have the form "<class name>-<url>", for example
		// "cn.welsavik.control.activity.MemberCenterActivity-" followed by the URL. Every URL recorded
		// under this class is evicted.
		List<String> urlList = CommonConstant.cacheImgUrlList.get(MemberCenterActivity.class
				.getName());
		// The key format matches the "<class name>-<url>" form given above, so only images cached
		// by this screen are evicted.
		if (urlList != null && urlList.size() > 0) {
			for (int i = 0; i < urlList.size(); i++) {
				String url = MemberCenterActivity.class.getName() + "-"
						+ urlList.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(url);
			}
		}
		System.gc();
		super.onDestroy();
	}

	/**
	 * Recreates the activity, so onCreate runs again on a new instance. This inflates the layout
	 * again, rebinds the views and registers the new instance with ExitUtil in place of this one.
	 */
	protected void refresh() {
		recreate();
	}

	// 标题栏--设置 按钮监听事件
	private OnClickListener title_right_bt_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			ActivityUtil.showSettringActivity(zone_context);
			overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		}
	};

	// 用户头像点击事件
	private OnClickListener member_center_photo_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			ActivityUtil.showBigImageActivity(
					zone_context,
					ShowBigImageActivity.class.getName()
							+ "-"
							+ ActivityUtil.getUrlPrefixUrl(zone_context,
									"imageDomain")
							+ CommonConstant.MEMBER_INFO.getMemberPhoto());
		}
	};

	// 编辑按钮点击事件
	private OnClickListener member_center_editing_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (member != null && member.getMemId() != null) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("memberId", member.getMemId());
				intent.setClass(zone_context, MemberDataActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 2);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			}
		}
	};

	// 粉丝点击事件
	private OnClickListener member_attention_fans_rl_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (whetherLogin) {
				Intent intent = new Intent();
				intent.setClass(zone_context, MemberFansActivity.class);
				startActivityForResult(intent, 3);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			} else {
				ActivityUtil.showLoginActivity(zone_context);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			}

		}
	};

	// 朋友圈点击事件
	private OnClickListener member_friend_circle_ll_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (whetherLogin) {
				Intent it = new Intent(zone_context,
						MemberFriendRingActivity.class);
				startActivity(it);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			} else {
				ToastUtil.showToast(zone_context, "您还没有登录哦，赶紧去登录吧！",
						0);
			}

		}
	};

	//积分商城
	private OnClickListener member_friend_shop_car_rl_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (whetherLogin) {
				Intent it = new Intent(zone_context,
						MemberShoppingActivity.class);
				startActivity(it);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			} else {
				ToastUtil.showToast(zone_context, "您还没有登录哦，赶紧去登录吧！",
						0);
			}

		}
	};


	// 关注点击事件
	private OnClickListener member_attention_info_rl_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (whetherLogin) {
				Intent intent = new Intent(zone_context,
						MemberAttentionActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			} else {
				ActivityUtil.showLoginActivity(zone_context);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			}

		}
	};

	// 我的朋友--聊天点击事件
	private OnClickListener member_my_friend_info_rl_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (whetherLogin) {
				if(isLoggedIn()){
					Intent intent = new Intent(zone_context,TalkmainActivity.class);
					intent.putExtra("fromactivity", "MemberCenterActivity");
					startActivity(intent);
					overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				}else{
					ActivityUtil.showLoginActivity(zone_context);
					overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				}

			} else {
				ActivityUtil.showLoginActivity(zone_context);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			}

		}
	};

	// 访客点击事件
	private OnClickListener member_visitor_info_rl_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (whetherLogin) {
				Intent intent = new Intent(zone_context,
						MemberVisitorActivity.class);
				startActivityForResult(intent, 4);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				Bundle bundle = new Bundle();
				bundle.putString(CommonConstant.ISSHOW, "false");
			} else {
				ActivityUtil.showLoginActivity(zone_context);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			}

		}
	};

	// 跳转二维码的监听器
	private OnClickListener member_center_user_qrcode_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (whetherLogin) {
				Intent it = new Intent(zone_context,
						MemberDimensionsCodeActivity.class);
				startActivity(it);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			} else {
				ToastUtil.showToast(zone_context, "您还没有登录哦，赶紧去登录吧！",
						0);
			}

		}
	};

	// 我的心情监听器
	private OnClickListener member_center_user_moodr_rl_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (whetherLogin) {
				Intent intent = new Intent(zone_context,
						MemberMoodInfoActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			} else {
				ActivityUtil.showLoginActivity(zone_context);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			}

		}
	};

	// 我的通知的监听器
	private OnClickListener member_center_user_message_listener = new OnClickListener() {
		// Request code 5 pairs with result code 5, which clears the notice counter.
		@Override
		public void onClick(View v) {
			if (whetherLogin) {
				Intent it = new Intent(zone_context,
						MemberMessageActivity.class);
				startActivityForResult(it, 5);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			} else {
				ToastUtil.showToast(zone_context, "您还没有登录哦，赶紧去登录吧！",
						0);
			}

		}
	};

	// 登陆监听器
	private OnClickListener member_center_user_into_login_bt_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			ActivityUtil.showLoginActivity(zone_context);
		}
	};

	// 商家中心点击
	private OnClickListener member_datum_show_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (whetherLogin) {
				Intent it = new Intent(zone_context,MemberFindBussinessActivity.class);
				startActivity(it);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			} else {
				ToastUtil.showToast(zone_context, "您还没有登录哦，赶紧去登录吧！",0);
			}

		}
	};
	
	//活动中心点击
	private OnClickListener member_datum_show_prize_listener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (whetherLogin) {
				Intent it = new Intent(zone_context,MemberActivityCenterActivity.class);
				startActivity(it);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			} else {
				ToastUtil.showToast(zone_context, "您还没有登录哦，赶紧去登录吧！",0);
			}
		}
	};
	

	// 抵用券订单
	private OnClickListener member_voucher_order_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (whetherLogin) {
				Intent it = new Intent(zone_context,
						MemberOrderVoucherListActivity.class);
				startActivity(it);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			} else {
				ToastUtil.showToast(zone_context, "您还没有登录哦，赶紧去登录吧！",
						0);
			}

		}
	};

	// 抵用券
	private OnClickListener member_voucher_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (whetherLogin) {
				Intent it = new Intent(zone_context,
						MemberVoucherListActivity.class);
				startActivity(it);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			} else {
				ToastUtil.showToast(zone_context, "您还没有登录哦，赶紧去登录吧！",
						0);
			}

		}
	};

	// 判断用户所处状态，相应得加载不同的数据
	private void determineUserLogin(boolean isLogin) {
		// Logged out, the default drawables are decoded into fresh bitmaps, replacing any avatar
		// or background that was shown, and the profile block is hidden.
		if (isLogin) {
			member_center_no_login_hint_rl.setVisibility(View.GONE);
			member_center_user_into_login_bt.setOnClickListener(null);
			member_info_rl.setVisibility(View.VISIBLE);
		} else {

			member_center_no_login_hint_rl.setVisibility(View.VISIBLE);
			member_center_bg_iv.setImageBitmap(BitmapFactory.decodeResource(
					getResources(), R.drawable.member_center_bg));
			member_center_photo_iv.setImageBitmap(BitmapFactory.decodeResource(
					getResources(), R.drawable.member_photo));
			member_center_user_into_login_bt
					.setOnClickListener(member_center_user_into_login_bt_listener);
			member_info_rl.setVisibility(View.GONE);
		}
	}

	// 背景图片监听器
	private OnClickListener member_center_bg_iv_touch = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (ActivityUtil.isLogin(zone_context)) {
				theme = "theme";
				Intent intent = new Intent(zone_context,
						MemberCenterThemeActivity.class);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			}
		}
	};

	/**
	 * Reports the chat SDK's session, which is separate from the app login checked by
	 * ActivityUtil.isLogin.
	 */
	public boolean isLoggedIn() {// 环信是否登陆
		return EMChat.getInstance().isLoggedIn();
	}

	/**
	 * Created while the activity is being constructed, so it runs on the main thread. The member
	 * query starts only for what 1 and only if the user is still logged in, so logging out
	 * mid-chain stops it.
	 */
	private Handler QueryTodayVisitorHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (1 == msg.what && ActivityUtil.isLogin(zone_context)) {
				// 获取用户资料
				Thread getMemberInfoThread = new Thread(
						new getMemberInfoRunnable());
				getMemberInfoThread.start();
			}
		}
	};

	/**
	 * The result strings map to outcomes of getMemberInfoRunnable: "success" is a member with a
	 * memId, "error" a member without one, and "timeout" no member. Error and timeout are handled
	 * the same way: read the cache by MEMBER_INFO's user name, display it if valid, and enable
	 * child clicks in every case. If MEMBER_INFO lacks a user name on error, member stays the
	 * memId-less object and nothing is displayed.
	 */
	private Handler getMemberInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			if ("success".equals(result)) {
				member_data_rl.setChildClick(true);
				if (visitorNum != null && visitorNum > 0) {
					member.setTodayVisitorsNum(String.valueOf(visitorNum));
				} else {
					member.setTodayVisitorsNum("0");
				}
				setShowData();
			} else if ("error".equals(result)) {
				if (CommonConstant.MEMBER_INFO != null
						&& !StringUtil.isNull(CommonConstant.MEMBER_INFO.getUserName())) {
					member = (Member) CacheObjectUtil
							.getInstance(zone_context).readObject(
									CommonConstant.MEMBER_INFO.getUserName());
				}
				if (member != null && member.getMemId() != null
						&& !StringUtil.isNull(member.getUserName())) {
					member_data_rl.setChildClick(true);
					setShowData();
				} else {
					member_data_rl.setChildClick(true);
				}
			} else if ("timeout".equals(result)) {
				if (CommonConstant.MEMBER_INFO != null
						&& !StringUtil.isNull(CommonConstant.MEMBER_INFO.getUserName())) {
					member = (Member) CacheObjectUtil.getInstance(zone_context)
							.readObject(CommonConstant.MEMBER_INFO.getUserName());
				}
				if (member != null 
						&& member.getMemId() != null
						&& !StringUtil.isNull(member.getUserName())) {
					member_data_rl.setChildClick(true);
					setShowData();
				} else {
					member_data_rl.setChildClick(true);
				}
			}
		}
	};

	// 获取用户信息
	private class getMemberInfoRunnable implements Runnable {
		/**
		 * Runs on a worker thread and assigns member directly. The handler reads that field after
		 * receiving the message.
		 */
		public void run() {
			Message message = new Message();
			Bundle bundle = new Bundle();
			if (memberService == null) {
				memberService = new MemberQueryServiceImpl(zone_context);
			}
			CommonConstant.MEMBER_INFO.setIsQuerySign("noSeach");
			member = memberService
					.queryOwnerMemberData();
			if (member != null 
					&& member.getMemId() != null) {
				bundle.putString("result", "success");
			} else if (member != null && member.getMemId() == null) {
				bundle.putString("result", "error");
			} else if (member == null) {
				bundle.putString("result", "timeout");
			}
			message.setData(bundle);
			getMemberInfoHandler.sendMessage(message);
		}
	}

	// 查询个人访客信息
	private class QueryTodayVisitorThread implements Runnable {
		/**
		 * Despite its name this is a Runnable started by getAllData. It sends what 1 whatever
		 * count comes back, so the profile query always follows.
		 */
		public void run() {
			if (memberService == null) {
				memberService = new MemberQueryServiceImpl(
						zone_context);
			}
			Message message = new Message();
			// 查询访客，计算出今天新增的访客数量
			visitorNum = memberService
					.queryMemberTodayVisitNumber(CommonConstant.MEMBER_INFO
							.getMemId());
			message.what = 1;
			QueryTodayVisitorHandle.sendMessage(message);
		}
	}
	
	/**
	 * Only a "success" result hides the dot chosen by msg.what; an error result leaves every dot
	 * as it is.
	 */
	private Handler updateMimHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = msg.getData().getString("result");
			if(!StringUtil.isNull(result) && "success".equals(result)){
				if(msg.what == 1){
					activity_member_new_center_fans_red_iv.post(new Runnable() {
						@Override
						public void run() {
							activity_member_new_center_fans_red_iv.setVisibility(View.GONE);//新增的粉丝数量
						}
					});
				}else if(msg.what == 2){
					activity_member_new_center_fangke_red_iv.post(new Runnable() {
					@Override
					public void run() {
					activity_member_new_center_fangke_red_iv.setVisibility(View.GONE);//新增的访客数量
					}
				});
				}else if(msg.what == 3){
					activity_member_new_center_tongzhi_tv.post(new Runnable() {
						@Override
						public void run() {
						activity_member_new_center_tongzhi_tv.setVisibility(View.GONE);//新增的通知数量
						}
					});
				}
				// For example, fans just cleared to 0, visitors 2 and notices 0 give a sum of 2,
				// so beginBaseActivityThread is not called.
				int num = newFansNumber+newNoticeNumber+newVisitorNumber;
				if(num == 0){
					beginBaseActivityThread(MemberCenterActivity.this);
				}
				
			}
		}
	};
	
	/**
	 * Sends the three current counters to the server. A message goes to the handler only when what
	 * is non-zero: 1 and 2 pass through unchanged, and any other non-zero value becomes 3.
	 */
	private class updateMimRunnable implements Runnable{
		@Override
		public void run() {
			if(MemberMimService == null){
				MemberMimService = new MemberNewMimServiceImpl(zone_context);
			}
			boolean b = MemberMimService.updateMim(CommonConstant.MEMBER_INFO.getMemId(),newFansNumber,newVisitorNumber,newNoticeNumber);
			Bundle bundle = new Bundle();
			Message message = new Message();
			if(b){
				bundle.putString("result", "success");
			}else{
				bundle.putString("result", "error");
			}
			message.setData(bundle);
			if(what != 0){
				if(what == 1){
					message.what = 1;
				}else if(what == 2){
					message.what = 2;
				}else{
					message.what = 3;
				}
				updateMimHandler.sendMessage(message);
			}
		}
	}
}
