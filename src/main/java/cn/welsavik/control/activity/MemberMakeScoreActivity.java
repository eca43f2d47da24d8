/*
 * Runs the screen where a member earns points, with four panels whose size is scaled from the
 * screen width. The sign-in and profile panels each switch between a "not done" and a "done"
 * layout, using the shared member record in CommonConstant.MEMBER_INFO. When that record has no
 * sign-in flag stamped today, a worker thread asks the server. A Handler then applies the reply on
 * the UI thread and saves the record to XML. Clicking the sign panel checks the cached state, the
 * member's housing and the stored location city before a sign-in thread runs. Each outcome opens
 * MemberCheckInActivity for a result, and returning from it or from MemberDataActivity refreshes
 * the panels.
 */
package cn.welsavik.control.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.memberCenter.MemberCheckInActivity;
import cn.welsavik.service.MemberIntegrationQueryService;
import cn.welsavik.service.MemberXmlUpdateService;
import cn.welsavik.service.impl.MemberIntegrationQueryServiceImpl;
import cn.welsavik.service.impl.MemberXmlUpdateServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.DateUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 赚取积分的控制层
 */
public class MemberMakeScoreActivity extends BaseActivity {
	/**
	 * Set to this in onCreate; the handlers, runnables and listeners use it for intents, services,
	 * preferences and toasts.
	 */
	private Context context;
	private LinearLayout left_ll;
	private TextView title_tv;
	// 标记4个赚取积分模块
	private RelativeLayout[] allView = new RelativeLayout[4];
	// 打卡
	private RelativeLayout sign;
	// 关注业主、网站
	private RelativeLayout attentionMember;
	// 关注商家
	private RelativeLayout attentionBusiness;
	// 完善信息
	private RelativeLayout peferctInfo;
	/** 切换布局介绍界面 */
	// 没有签到界面
	private LinearLayout noSignLl;
	// 没有完善信息界面
	private LinearLayout noPerfectInfoLl;
	// 已经签到界面
	private LinearLayout alreadySignLl;
	// 已经完善信息界面
	private LinearLayout alreadyPerfectInfoLl;
	/** 业务层 */
	// 获取会员是否签到handle消息
	private final Handler queryIsCheckHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler is built while the activity is constructed on the main thread, so this
			// runs on the UI thread and may touch views.
			String result = msg.getData().getString("result");
			// The "success" result is only sent when queryIsCheckThread got a non-empty map, and
			// isSignMap then holds that server reply.
			if (!StringUtil.isNull(result) && "success".equals(result)) {
				// 获取成功
				if ("true".equals(isSignMap.get("isSign"))) {
					// 已签到
					setIsSignState(true);
					CommonConstant.MEMBER_INFO.setIsSign("yes");
				} else {
					// 未签到
					setIsSignState(false);
					CommonConstant.MEMBER_INFO.setIsSign("no");
				}
				// Stamping the time lets setSigh trust the cached flag for the rest of today, via
				// DateUtil.isToday, instead of asking the server again.
				CommonConstant.MEMBER_INFO.setSignAddTime(DateUtil
						.ToStringTime(1, new Date()));
				MemberXmlUpdateService memberUpdateXmlService = new MemberXmlUpdateServiceImpl(
						context);
				// Saving to XML keeps the refreshed sign state and timestamp in local storage.
				memberUpdateXmlService.addMemberToXml(CommonConstant.MEMBER_INFO);
			} else {
				// 获取失败
				setIsSignState(false);
			}
		}
	};

	/** 会员业务层 */
	private MemberIntegrationQueryService memberIntegrationQueryService;
	// 获取签到返回的数据
	private Map<String, String> signMap;
	/**
	 * Receives the outcome of GetRegistrationRunnable on the UI thread, always opens the check-in
	 * screen and then re-enables the sign panel.
	 */
	private Handler sendRegistrationHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = msg.getData().getString("result");
			// 签到界面
			Intent intent = new Intent(context, MemberCheckInActivity.class);
			Bundle bundle = new Bundle();
			// 标记是否请求成功
			if (!StringUtil.isNull(result) && "success".equals(result)) {
				// The server's "result" picks the extra passed on: "success" gives "yes",
				// "signBefore" gives "signNo" and "error" gives "no". Any other value adds no
				// extra, yet the time is still stamped and saved.
				if ("success".equals(signMap.get("result"))) {
					// 签到成功
					if (isSignMap != null) {
						isSignMap.put("isSign", "true");
					}
					bundle.putString("result", "yes");
					intent.putExtras(bundle);
					CommonConstant.MEMBER_INFO.setIsSign("yes");
					// balancesNum must be a decimal integer string for Integer.valueOf.
					CommonConstant.MEMBER_INFO.setBalance(Integer
							.valueOf(signMap.get("balancesNum")));
					CommonConstant.MEMBER_INFO.setSignNum(signMap
							.get("signNum"));
				} else if ("signBefore".equals(signMap.get("result"))) {
					// 已经签到
					if (isSignMap != null) {
						isSignMap.put("isSign", "true");
					}
					bundle.putString("result", "signNo");
					intent.putExtras(bundle);
					CommonConstant.MEMBER_INFO.setIsSign("yes");
				} else if ("error".equals(signMap.get("result"))) {
					// 签到失败
					if (isSignMap != null) {
						isSignMap.put("isSign", "false");
					}
					bundle.putString("result", "no");
					intent.putExtras(bundle);
					CommonConstant.MEMBER_INFO.setIsSign("no");
				}
				CommonConstant.MEMBER_INFO.setSignAddTime(DateUtil
						.ToStringTime(1, new Date()));
				MemberXmlUpdateService memberUpdateXmlService = new MemberXmlUpdateServiceImpl(
						context);
				memberUpdateXmlService.addMemberToXml(CommonConstant.MEMBER_INFO);
			} else {
				// 请求失败
				if (isSignMap != null) {
					isSignMap.put("isSign", "false");
				}
				bundle.putString("result", "no");
				intent.putExtras(bundle);
			}
			// SIGN_REQUST makes onActivityResult call setSigh, which redraws the sign panel from
			// MEMBER_INFO.
			startActivityForResult(intent, SIGN_REQUST);
			// The flag is only reset here, after the request finishes, so taps during the network
			// call send nothing more.
			isClickCheck = true;
		}
	};

	/** 用户数据层 */
	// 查询今天是否签到
	private MemberIntegrationQueryService integrationQueryService;
	/**
	 * Holds "isSign" as "true" or "false". setSigh fills it from the cache, a query thread
	 * replaces it entirely and sendRegistrationHandler updates it.
	 */
	private Map<String, String> isSignMap;
	// 获取打卡位置信息
	private SharedPreferences preferences;
	/**
	 * Holds lat, lng and city, read from the "location_title" preferences, with an empty string
	 * for any key that is missing.
	 */
	private Map<String, String> locationInfoMap;
	private boolean isMemberDataComplete;
	/**
	 * Request codes that onActivityResult uses to tell which screen returned.
	 */
	private static final int SIGN_REQUST = 0;
	private static final int PERFECT_REQUST = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_make_score);
		// 注册ExitUtil
		ExitUtil.getInstance().addActivity(this);
		context = this;
		
		// 绑定view
		registerView();
		bindListener();
		initPage();
	}
	

	@Override
	protected void onDestroy() {
		//在onDestroy事件中删除ExitUtil的Activity实例
		ExitUtil.getInstance().deleteActivity(this);
		System.gc();
		super.onDestroy();
	}

	/**
	 * 绑定view
	 */
	private void registerView() {
		// 左部
		left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		// title
		title_tv = (TextView) findViewById(R.id.title_tv);

		// 签到
		sign = (RelativeLayout) findViewById(R.id.make_score_sign_rl);

		// 关注业主/网站
		attentionMember = (RelativeLayout) findViewById(R.id.make_score_attention_member_rl);
		// 关注商家
		attentionBusiness = (RelativeLayout) findViewById(R.id.make_score_attention_business_rl);
		// 完善个人信息
		peferctInfo = (RelativeLayout) findViewById(R.id.make_score_perfect_info_rl);
		allView[0] = sign;
		allView[1] = attentionMember;
		allView[2] = attentionBusiness;
		allView[3] = peferctInfo;
		noSignLl = (LinearLayout) findViewById(R.id.make_score_no_sign_ll);
		noPerfectInfoLl = (LinearLayout) findViewById(R.id.make_score_no_perfect);
		alreadySignLl = (LinearLayout) findViewById(R.id.make_score_already_sign_ll);
		alreadyPerfectInfoLl = (LinearLayout) findViewById(R.id.make_score_already_perfect_ll);
	}

	/**
	 * 绑定监听事件
	 */
	private void bindListener() {
		left_ll.setOnClickListener(backOnClickListener);

		// 签到
		sign.setOnClickListener(signOnClickListener);

		// 完善详细信息
		peferctInfo.setOnClickListener(pefectInfoOnClickListener);
	}

	/**
	 * 初始化页面
	 */
	private void initPage() {
		title_tv.setText("赚取积分");
		// 设置是否签到
		setSigh();
		// 设置是否完善个人信息
		setPerfectInfo();
		
		// 获取图片显示大小
		float widthImage = 306;
		float heightImage = 113.5f;
		
		// 获取窗口的宽度，并且转换成dp
		int dmWith = ActivityUtil.px2dip(context, getWindowManager().getDefaultDisplay().getWidth());
		
		// 屏幕留出8dp左右边间隙
		int imageWidth = dmWith - 16;
		// Example: a 360dp-wide screen gives imageWidth 344, so the scale is 344/306 ≈ 1.124 and
		// each panel becomes about 344 by 127.6 dp before conversion back to px.
		float scaleImage = 1;
		if(widthImage <= imageWidth){
			// 图片宽度不大于可用宽度，获取图片放大比率
			scaleImage = imageWidth / widthImage;
		}else{
			// 图片宽度大于可用宽度，获取图片缩小比率
			scaleImage = imageWidth / widthImage;
		}
		
		widthImage = ActivityUtil.dip2px(context, widthImage * scaleImage);
		heightImage = ActivityUtil.dip2px(context, heightImage * scaleImage);
		
		// 设置每个view的大小
		for(int i = 0; i < allView.length; i++){
			// Each panel gets its own params, centered, with the scaled px size and a 6dp gap
			// above it.
			LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams((int)widthImage, (int)heightImage);
			relativeParams.gravity = Gravity.CENTER_HORIZONTAL;
			relativeParams.topMargin = ActivityUtil.dip2px(context, 6);
			allView[i].setLayoutParams(relativeParams);
		}
	}

	/**
	 * 设置是否完善个人信息
	 */
	private void setPerfectInfo() {
		// 是否完善过个人信息
		String perfectInfoString = CommonConstant.MEMBER_INFO
				.getUpdateInfoState();
		// Only the exact string "yes" counts; null or any other value shows the "not done" layout.
		if ("yes".equals(perfectInfoString)) {
			isMemberDataComplete = true;
		} else {
			isMemberDataComplete = false;
		}
		setIsPefectInfo(isMemberDataComplete);
	}

	/**
	 * 设置签到界面具体显示效果
	 * 
	 * @param isSign
	 *            是否签到
	 */
	private void setIsSignState(boolean isSign) {
		if (isSign) {
			// 已签到
			noSignLl.setVisibility(View.GONE);
			alreadySignLl.setVisibility(View.VISIBLE);
		} else {
			// 没有签到
			noSignLl.setVisibility(View.VISIBLE);
			alreadySignLl.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置是否完善个人资料界面
	 * @param isPefect	是否完善个人资料
	 */
	private void setIsPefectInfo(boolean isPefect){
		if(isPefect){
			noPerfectInfoLl.setVisibility(View.GONE);
			alreadyPerfectInfoLl.setVisibility(View.VISIBLE);
		}else{
			noPerfectInfoLl.setVisibility(View.VISIBLE);
			alreadyPerfectInfoLl.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置签到
	 */
	private void setSigh() {
		// The cached flag is used only when it is non-empty and its timestamp is today. Example: a
		// flag stamped yesterday fails isToday, so a query thread starts instead and the handler
		// later sets the panel.
		if (!StringUtil.isNull(CommonConstant.MEMBER_INFO.getIsSign())) {
			// Created lazily so the cached branch has a map to write into; a query thread replaces
			// it anyway.
			if (isSignMap == null) {
				isSignMap = new HashMap<String, String>();
			}
			if (!StringUtil.isNull(CommonConstant.MEMBER_INFO.getSignAddTime())) {
				if (DateUtil
						.isToday(CommonConstant.MEMBER_INFO.getSignAddTime())) {
					// 今天
					if ("yes".equals(CommonConstant.MEMBER_INFO.getIsSign())) {
						// 已签到
						setIsSignState(true);
						isSignMap.put("isSign", "true");
					} else if ("no".equals(CommonConstant.MEMBER_INFO
							.getIsSign())) {
						// 未签到
						setIsSignState(false);
						isSignMap.put("isSign", "false");
					} else {
						// 其他情况
						setIsSignState(false);
						// Unknown flag values are shown as not signed.
						isSignMap.put("isSign", "false");
					}
				} else {
					// 不是今天
					// 访问后台数据，获取今天是否签到
					Thread thread = new Thread(new queryIsCheckThread());
					thread.start();
				}
			} else {
				// 第一次签到
				// 访问后台数据，获取今天是否签到
				Thread thread = new Thread(new queryIsCheckThread());
				thread.start();
			}
		} else {
			// 访问后台数据，获取今天是否签到
			Thread thread = new Thread(new queryIsCheckThread());
			thread.start();
		}
        // 获取打卡位置信息
		preferences = context.getSharedPreferences("location_title",
                Context.MODE_PRIVATE);
		// The location is re-read on every setSigh call, so returning from the check-in screen
		// picks up the latest stored values.
		if(preferences != null){
			locationInfoMap = new HashMap<String, String>();
				locationInfoMap.put("lat", preferences.getString("location_lat", ""));
				locationInfoMap.put("lng", preferences.getString("location_lng", ""));
				locationInfoMap.put("city", preferences.getString("location_city", ""));	
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode and data are ignored; both cases just re-read MEMBER_INFO.
		switch (requestCode) {
		case SIGN_REQUST:
			// 打卡请求
			setSigh();
			break;
		case PERFECT_REQUST:
			// 完善个人信息
			setPerfectInfo();
			break;
		default:
			break;
		}
	}

	/** 业务逻辑 */

	/**
	 * 验证今天是否签到过
	 */
	private class queryIsCheckThread implements Runnable {
		@Override
		public void run() {
			// 实例化业务层
			if (integrationQueryService == null) {
				// The service is created on first use and reused on later queries.
				integrationQueryService = new MemberIntegrationQueryServiceImpl();
			}
			Message message = new Message();
			Bundle bundle = new Bundle();
			// 返回的结果
			// 访问后台
			isSignMap = integrationQueryService.queryIsSign(context);
			// A null or empty reply is reported as "error", which shows the not-signed layout.
			if (isSignMap != null && isSignMap.size() > 0) {
				// 获取成功
				bundle.putString("result", "success");
			} else {
				// 获取失败
				bundle.putString("result", "error");
			}
			message.setData(bundle);
			// The reply goes through the handler so view changes happen on the UI thread.
			queryIsCheckHandle.sendMessage(message);
		}
	}

	/**
	 * 返回上级界面
	 */
	private android.view.View.OnClickListener backOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	/** 签到模块 */
	// 是否能点击签到按钮
	private boolean isClickCheck = true;
	private android.view.View.OnClickListener signOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// While false, taps are ignored; each branch below sets it back to true except the one
			// that starts a thread, where the handler does it.
			if (isClickCheck) {
				// 已经点击
				// 防止多次点击
				isClickCheck = false;
				// If already signed, the check-in screen opens at once with "signNo", and no
				// request is sent.
				if (isSignMap != null && isSignMap.containsKey("isSign")
						&& "true".equals(isSignMap.get("isSign"))) {
					// 已经签到
					// 签到成功界面
					Intent intent = new Intent(context,
							MemberCheckInActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("result", "signNo");
					intent.putExtras(bundle);
					startActivityForResult(intent, SIGN_REQUST);
					isClickCheck = true;
				} else {
					// 更具城市分类打卡
					// 先验证是否入住小区
					if (CommonConstant.HOUSING_INFO != null
							&& !StringUtil
									.isNull(CommonConstant.MEMBER_INFO
											.getHoursing())
							&& CommonConstant.MEMBER_INFO.getHoursingId() != null) {
						// 已验证入住小区
						// 获取当前位置进行的验证，是否当前城市定位是否和业主申报小区的城市一致
						if (locationInfoMap != null
								&& locationInfoMap.containsKey("lat")
								&& !StringUtil.isNull(locationInfoMap
										.get("lat"))
								&& !StringUtil.isNull(locationInfoMap
										.get("lng"))) {
							// 已获取定位信息
							if (CommonConstant.HOUSING_INFO.getCityName() != null
									&& CommonConstant.HOUSING_INFO
											.getCityName().equals(
													locationInfoMap.get("city"))) {
								// 城市一致
								// 访问后台进行签到操作
								// 开启线程获取已签到
								Thread thread = new Thread(
										new GetRegistrationRunnable());
								thread.start();
							} else {
								Intent intent = new Intent(context,
										MemberCheckInActivity.class);
								Bundle bundle = new Bundle();
								// "otherNo" tells the check-in screen that the located city
								// differs from the housing's city.
								bundle.putString("result", "otherNo");
								intent.putExtras(bundle);
								startActivityForResult(intent, SIGN_REQUST);
								isClickCheck = true;
							}
						} else {
							// 未获取定位信息
							isClickCheck = true;
							ToastUtil.showToast(context, "还没有确定您的位置哦！",
									Toast.LENGTH_SHORT);
						}
					} else {
						// 未验证入住小区
						isClickCheck = true;
						ToastUtil.showToast(context, "您还没有入住小区，不能签到！",
								Toast.LENGTH_SHORT);
					}
				}
			}
		}
	};

	/**
	 * 开启线程获取签到
	 */
	private class GetRegistrationRunnable implements Runnable {
		@Override
		public void run() {
			// 添加积分
			if (memberIntegrationQueryService == null) {
				memberIntegrationQueryService = new MemberIntegrationQueryServiceImpl();
			}
			// Blocking sign-in call; signMap is a shared field that sendRegistrationHandler reads
			// after the message arrives.
			signMap = memberIntegrationQueryService.addSign(context);
			Bundle bundle = new Bundle();
			Message message = new Message();
			// A null or empty reply becomes "error", and the handler then passes "no" to the
			// check-in screen.
			if (signMap != null && signMap.size() > 0) {
				// 添加成功
				bundle.putString("result", "success");
			} else {
				// 添加失败
				bundle.putString("result", "error");
			}
			message.setData(bundle);
			sendRegistrationHandler.sendMessage(message);
		}
	}

	/** 关注业主/网站 */
	boolean isTure = false;
	private android.view.View.OnClickListener attentionMemberOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	/** 关注商家 */
	private android.view.View.OnClickListener attentionBusinessOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	/** 完善个人信息 */
	private android.view.View.OnClickListener pefectInfoOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The member id goes to MemberDataActivity. PERFECT_REQUST makes onActivityResult
			// re-read getUpdateInfoState and redraw the profile panel.
			bundle.putInt("memberId", CommonConstant.MEMBER_INFO.getMemId());
			intent.setClass(context, MemberDataActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, PERFECT_REQUST);
		}
	};
}
