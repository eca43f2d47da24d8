/*
 * Runs the member sign-in screen: a calendar that marks whether today is signed, the cached point
 * balance, a sign button, and an optional sign activity with a list of claimable prizes. Each
 * network call runs in a Runnable on a new thread, calls MemberIntegrationQueryService, and posts
 * a Bundle holding a "result" string to its own Handler, which updates the views on the main
 * thread. Workers and handlers share the fields signMap, isSignMap and signActivity, and
 * CommonConstant.MEMBER_INFO caches today's sign state, which is saved through
 * MemberXmlUpdateService. onCreate binds views and listeners before it starts the activity load
 * and the sign-state load. A sign made while an activity is shown goes on to save a sign note
 * before the button is finally disabled.
 */
package cn.welsavik.control.activity.memberCenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.BaseActivity;
import cn.welsavik.control.view.CalendarView;
import cn.welsavik.control.view.ElasticScrollView;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.SignActivity;
import cn.welsavik.pojo.SignActivityPrize;
import cn.welsavik.pojo.SignMemberNotes;
import cn.welsavik.pojo.SignMemberPrize;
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
import java.util.List;
import java.util.Map;

/**
 *类说明 ：会员中心签到页
 */
public class MemberSignActivity extends BaseActivity {

	/**签到日历View*/
	private CalendarView calendarView;
	/**总积分*/
	private TextView member_sign_total_integer;
	/**获得积分*/
	private TextView member_sign_get_integer;
	/**签到*/
	private Button member_sign_btn;
	/**联名都签到活动*/
	private RelativeLayout member_sign_activity_rl;
	/**活动名称*/
	private TextView member_sign_activity_name;
	/**本月累计签到天数*/
	private TextView member_sign_activity_total_days;
	/**活动时间*/
	private TextView member_sign_activity_time;
	/**活动奖品列表*/
	private ListView member_sign_activity_listview;
	/**弹性ScrollView*/
	private ElasticScrollView elasticScrollView;
	
	//x-初始化时-------------------------------
	/**标题*/
	private TextView titleText;
	/**返回*/
	private Button backBtn;
	/**签到-取消-查询处理*/
	private MemberIntegrationQueryService memberIntegrationQueryService;
	
	/**加载动画*/
	private LoadStateView loadStateView;
	//xd-初始化时-----------------------------
	/** 请求服务数据*/
	private ProgressDialog progressDialog = null;
	/**签到活动查询对象*/
	private SignActivity signActivity;
	/**List*/
	private SignActivityPrizeAdapter signActivityPrizeAdapter;
	/**该联名都是否有签到活动*/
	private boolean isHaveSignActivity = false;
	/**Context*/
	private Context context;
	/**签到完成*/
	private Map<String,String> signMap;
	/**查询是否签到*/
	private Map<String,String> isSignMap;
		//xd-初始化时---------------------------
		/**Handle-是否签到*/
		private final Handler queryIsCheckHandle = new Handler() {
			// queryIsCheckThread posts "success" when queryIsSign returned a non-empty map and
			// "error" otherwise. On success, the map's "isSign" value is copied into MEMBER_INFO
			// as "yes" or "no". A null result is handled the same as unsigned.
			@Override
			public void handleMessage(Message msg) {
				String result = msg.getData().getString("result");
				if (StringUtil.isNull(result)) {
					signBtnTrue();
				} else if ("success".equals(result)) {
					if("true".equals(isSignMap.get("isSign"))){
						signBtnFalse();
						CommonConstant.MEMBER_INFO.setIsSign("yes");
					}else{
						signBtnTrue();
						CommonConstant.MEMBER_INFO.setIsSign("no");
					}
					// Stamping the current time is what lets loadMemberSignView trust the cached
					// IsSign for the rest of the day, through DateUtil.isToday, without another
					// request.
					CommonConstant.MEMBER_INFO.setSignAddTime(DateUtil.ToStringTime(1, new Date()));
					MemberXmlUpdateService  memberUpdateXmlService = new MemberXmlUpdateServiceImpl(context);
					memberUpdateXmlService.addMemberToXml(CommonConstant.MEMBER_INFO);
				} else {
					// queryIsCheckThread may have replaced isSignMap with null. It is recreated
					// here because signBtnTrue writes "isSign" into it.
					if(isSignMap==null)
						isSignMap = new HashMap<String, String>();
					signBtnTrue();
				}
			};
		};
		//xd-点击事件----------------------------
		/**Handle-是否签到*/
		private Handler sendRegistrationHandler = new Handler() {   
			// The outer "result" only tells whether addSign returned a non-empty map. The server's
			// own outcome is signMap's "result": "success", "signBefore" or "error". Any other
			// value skips all three branches and only stamps and saves MEMBER_INFO.
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String result = msg.getData().getString("result");
				if (!StringUtil.isNull(result) && "success".equals(result)) {
					if("success".equals(signMap.get("result"))){
						// With an activity, button state, toast and dialog dismissal are left to
						// sendMemberSignNotesHandler once the sign note request returns.
						if(isHaveSignActivity){
							loadMemberSignNotes();
						}else{
							signBtnFalse();
							if(progressDialog!=null && progressDialog.isShowing())
								progressDialog.dismiss();
							ToastUtil.showToast(context, "签到成功！", 2);
						}
						CommonConstant.MEMBER_INFO.setIsSign("yes");
						// balancesNum and signNum come straight from the server map.
						// Integer.valueOf parses balancesNum as a decimal integer string.
						CommonConstant.MEMBER_INFO.setBalance(Integer.valueOf(signMap.get("balancesNum")));
						CommonConstant.MEMBER_INFO.setSignNum(signMap.get("signNum"));
					}else if("signBefore".equals(signMap.get("result"))){
						// "signBefore" means today was already signed on the server, so the map
						// and the cache are marked signed and the calendar shows today as signed.
						if(isSignMap!=null)	
							isSignMap.put("isSign", "true");
						CommonConstant.MEMBER_INFO.setIsSign("yes");
						if(progressDialog!=null && progressDialog.isShowing())
							progressDialog.dismiss();
						calendarView.setTodaySignType(true);
					}else if("error".equals(signMap.get("result"))){
						if(isSignMap!=null)	
							isSignMap.put("isSign", "false");
						CommonConstant.MEMBER_INFO.setIsSign("no");
						ToastUtil.showToast(context, "签到失败，请您重新签到！", 2);
						if(progressDialog!=null && progressDialog.isShowing())
							progressDialog.dismiss();
						calendarView.setTodaySignType(false);
					}
					// The time stamp and save run after each of the three server outcomes, so an
					// "error" is cached as "no" for the rest of today.
					CommonConstant.MEMBER_INFO.setSignAddTime(DateUtil.ToStringTime(1, new Date()));
					MemberXmlUpdateService  memberUpdateXmlService = new MemberXmlUpdateServiceImpl(context);
					memberUpdateXmlService.addMemberToXml(CommonConstant.MEMBER_INFO);
				} else {
					// No map came back. Setting "isSign" to "false" lets member_sign_btn_click
					// pass its check again, so the member can retry.
					calendarView.setTodaySignType(false);
					if(isSignMap!=null)	
						isSignMap.put("isSign", "false");
					if(progressDialog!=null && progressDialog.isShowing())
						progressDialog.dismiss();
					ToastUtil.showToast(context, "签到失败，请您重新签到！", 2);
				} 
			};
		};
		
			/**Handle-发送获取联名都品宣其他数据*/
			private Handler sendSignActivityInfoMessage = new Handler() {
				// The load animation started in loadSignActivityInfo is stopped for every outcome.
				// "time_out" calls loadSignActivityInfo again, which restarts the animation and
				// starts a new worker, and this repeats for as long as the server keeps timing
				// out. A null result or "requestError" leaves the section as it is and does not
				// change isHaveSignActivity.
				@Override
				public void handleMessage(Message msg) {
					String result = msg.getData().getString("result");
					// 停止加载动画
					loadStateView.stopLoad();
					if (result == null) {
						
					} else if ("success".equals(result)) {
						initSignActivityView();
						// sendRegistrationHandler reads this flag to decide whether a successful
						// sign also saves a sign note.
						isHaveSignActivity = true;
					}else if("noResult".equals(result)){
						noResultSignActivityView();
						isHaveSignActivity = false;
					} else if ("time_out".equals(result)){
						isHaveSignActivity = false;
						loadSignActivityInfo();
					} else if ("requestError".equals(result)) {
						
					}
				};
			};
			
			/**会员签到通知*/
			private Handler sendMemberSignNotesHandler = new Handler(){
				// Reached only through loadMemberSignNotes after a successful sign made while an
				// activity is shown. Both outcomes close the dialog and disable the button. A null
				// result leaves the dialog open.
				@Override
				public void handleMessage(Message msg) {
					String result = msg.getData().getString("result");
					if(StringUtil.isNull(result)){
					
					}else if("success".equals(result)){
						ToastUtil.showToast(context, "签到成功！", 2);
						if(progressDialog!=null && progressDialog.isShowing())
							progressDialog.dismiss();
						// signActivity still holds the count loaded before this sign, so one is
						// added for today. For example, a stored count of 4 shows 5, and a missing
						// or zero count shows 1.
						if(signActivity.getSignMemberNotes()!=null && signActivity.getSignMemberNotes().getSignDay()>0)
							member_sign_activity_total_days.setText("本月累计签到" + (signActivity.getSignMemberNotes().getSignDay()+1) + "天");
						else
							member_sign_activity_total_days.setText("本月累计签到" + 1 + "天");
						signBtnFalse();
					}else if("error".equals(result)){
						// The sign itself succeeded; only the note was not saved, so the dialog is
						// closed and the button shows signed.
						ToastUtil.showToast(context, "签到成功！", 2);
						if(progressDialog!=null && progressDialog.isShowing())
							progressDialog.dismiss();
						signBtnFalse();
					}
				};
			}; 
			
			/**Handle-会员领取奖品*/
			private Handler sendSaveMemberSignPrizeHandler = new Handler() {
				// The dialog is closed before the result is checked, for every outcome. The prize
				// in the bundle is the object the click built the request from, and on success it
				// carries the new MemberSignPrizeId.
				@Override
				public void handleMessage(Message msg) {
					if(progressDialog!=null && progressDialog.isShowing())
						progressDialog.dismiss();
					String result = msg.getData().getString("result");
					SignActivityPrize signActivityPrize = (SignActivityPrize) msg.getData().getSerializable("signActivityPrize");
					if(StringUtil.isNull(result)){
						
					}else if("success".equals(result)){
						ToastUtil.showToast(context, "领取奖品成功！", 3);
						// The prize's tag is the adapter position stored in getView. getChildAt
						// counts laid-out children, and initSignActivityView gives the list a
						// height of one 70dp row per prize.
						Button member_activity_prize_accept = (Button) member_sign_activity_listview.getChildAt(signActivityPrize.getTag()).findViewById(R.id.member_activity_prize_accept);
						member_activity_prize_accept.setText("已领取,查看");
						member_activity_prize_accept.setTag(signActivityPrize);
						// Swapping the listener makes a second tap open the prize details instead
						// of claiming the prize again.
						member_activity_prize_accept.setOnClickListener(member_activity_prize_look_click);
					}else if("error".equals(result)){
						ToastUtil.showToast(context, "领取奖品失败，请点击重试！", 3);
					}
				};
			};
			
	//x-初始化时-------------------------------
		/**RELOAD*/
		private View.OnClickListener reload_tv_click_listener = new View.OnClickListener() {
			// Set up by showNoInternet. It reruns both loads in the same order as onCreate.
			@Override
			public void onClick(View v) {
				loadSignActivityInfo();//加载联名都品宣
				loadMemberSignView();//加载签到
			}
		};
		/**查看已领取奖品-OnClick*/
		private View.OnClickListener member_activity_prize_look_click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is the row's SignActivityPrize. Its memberSignPrizeId was set by the
				// adapter data or by SaveMemberSignPrizeRunable after a claim.
				SignActivityPrize signActivityPrize = (SignActivityPrize) v.getTag();
				Intent intent = new Intent();
				intent.setClass(context, MemberSignPrizeInfoActivity.class);
				intent.putExtra("memberSignPrizeId", signActivityPrize.getMemberSignPrizeId());
				startActivity(intent);
			}
		};
		/**领取奖品-OnClick*/
		private View.OnClickListener member_activity_prize_accept_click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request is built from the row's prize: activity id, prize id, prize count
				// and the current member id. The prize object itself is also attached so that the
				// worker can hand it back to the handler for the row update.
				SignActivityPrize signActivityPrize = (SignActivityPrize) v.getTag();
				SignMemberPrize signMemberPrize = new SignMemberPrize();
				signMemberPrize.setSignActivityId(signActivityPrize.getSignActivityId());
				signMemberPrize.setPrizeId(signActivityPrize.getId());
				signMemberPrize.setPrizeNum(signActivityPrize.getSignPrizeNum());
				signMemberPrize.setMemberId(CommonConstant.MEMBER_INFO.getMemId());
				signMemberPrize.setSignActivityPrize(signActivityPrize);
				// The worker starts before the dialog is shown. The handler that closes the dialog
				// runs on this main thread, so it only runs after this onClick has returned.
				Thread thread = new Thread(new SaveMemberSignPrizeRunable(context, signMemberPrize));
				thread.start();
				if(progressDialog==null){
					progressDialog = new ProgressDialog(context);
				}
				progressDialog.setMessage("正在获取数据……");
				progressDialog.show();	
			}
		};
		/**是否签到-签到-OnClick*/
		private View.OnClickListener member_sign_btn_click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap only sends a sign request when ActivityUtil.isSettledHousing() is true and
				// isSignMap has "isSign" equal to "false". signBtnFalse sets that value to "true"
				// and also removes this listener.
				if (ActivityUtil.isSettledHousing() && isSignMap != null && isSignMap.containsKey("isSign")
						&& "false".equals(isSignMap.get("isSign")))
				{
					if (progressDialog == null) {
						progressDialog = new ProgressDialog(context);
					}
					progressDialog.setMessage("正在请求数据……");
					progressDialog.show();
					Thread thread = new Thread(new GetRegistrationRunnable());
					thread.start();
				}
			}
		};
		/**返回按键*/
		private View.OnClickListener backBtn_listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		};
	//x-重写父类(最开始且只加载1次)-----------------------------
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_member_sign);
				// Paired with deleteActivity in onDestroy.
				ExitUtil.getInstance().addActivity(this);
			context = this;
			// Views must be bound first, because the loads and their handlers write to them.
			registerView();//初始化布局层
			bindListener();//初始化点击事件
			loadSignActivityInfo();//加载联名都品宣
			loadMemberSignView();//加载签到
		}
		@Override
		protected void onDestroy() {
				ExitUtil.getInstance().deleteActivity(this);
			// Removes each memory-cache image entry whose key is this class name, "-" and a URL
			// listed for this class in cacheImgUrlList. Nothing happens when the list is null or
			// empty.
			List<String> urlList = CommonConstant.cacheImgUrlList.get(MemberSignActivity.class.getName());
			if(urlList!=null && urlList.size()>0){
				for(int i=0;i<urlList.size();i++){
					String url = MemberSignActivity.class.getName() + "-" + urlList.get(i);
					CommonConstant.downloadImage.deleteImageMemoryCache(url);
				}				
			}
			
				System.gc();
			super.onDestroy();
		}
	//x-初始化时(只可在onCreate加载1次)------------------------------------------------
	/**绑定布局*/
	private void registerView() {
		//标题
		titleText = (TextView)findViewById(R.id.title_tv);
		titleText.setText("签到");
		//返回
		backBtn = (Button)findViewById(R.id.title_left);
		//签到日历
		calendarView = (CalendarView)findViewById(R.id.member_sign_calendarView);
		// Turns off multi-selection on the calendar.
		calendarView.setSelectMore(false);
		//总积分
		member_sign_total_integer = (TextView)findViewById(R.id.member_sign_total_integer);
		// Shows the balance cached in MEMBER_INFO when the screen opens.
		member_sign_total_integer.setText(String.valueOf(CommonConstant.MEMBER_INFO.getBalance()));
		//获得积分
		member_sign_get_integer = (TextView)findViewById(R.id.member_sign_get_integer);
		//签到按钮
		member_sign_btn = (Button)findViewById(R.id.member_sign_btn);
		//联名都品宣
		member_sign_activity_rl = (RelativeLayout)findViewById(R.id.member_sign_activity_rl);
		//联名都品宣名称
		member_sign_activity_name = (TextView)findViewById(R.id.member_sign_activity_name);
		//本月累计签到
		member_sign_activity_total_days = (TextView)findViewById(R.id.member_sign_activity_total_days);
		//联名都品宣时间
		member_sign_activity_time = (TextView)findViewById(R.id.member_sign_activity_time);
		//联民都品宣奖品
		member_sign_activity_listview = (ListView)findViewById(R.id.member_sign_activity_listview);
		//滑屏加载动画层
		loadStateView = (LoadStateView)findViewById(R.id.loadStateView);
		//弹性ScrollView
		elasticScrollView = (ElasticScrollView)findViewById(R.id.member_sign_activity_esv);
	}
	/** 绑定点击事件 */
	private void bindListener() {
		//返回
		backBtn.setOnClickListener(backBtn_listener);
		// 我的签到奖品（标题栏右侧）只从这里进入
		findViewById(R.id.title_right_ll).setOnClickListener(prizeList_listener);
	}
	/**我的签到奖品*/
	private View.OnClickListener prizeList_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(context, MemberSignPrizeListActivity.class));
		}
	};
	//x-发送请求-------------
	/**
	 * 加载签到(本地判断)
	 */	
	private void loadMemberSignView(){
		// The state is decided locally only when both IsSign and SignAddTime are cached. If the
		// stamp is not from today, the day has rolled over, so the state is reset to "no" and
		// saved. Otherwise "yes" disables the button, and any other value enables it. If either
		// value is missing, queryIsCheckThread asks the server instead.
		if(!StringUtil.isNull(CommonConstant.MEMBER_INFO.getIsSign())){
			if(!StringUtil.isNull(CommonConstant.MEMBER_INFO.getSignAddTime())){
				// isSignMap must exist before signBtnTrue or signBtnFalse run, because both write
				// "isSign" into it.
				if(isSignMap==null)
					isSignMap = new HashMap<String, String>();
				if(!DateUtil.isToday(CommonConstant.MEMBER_INFO.getSignAddTime())){
					signBtnTrue();
					CommonConstant.MEMBER_INFO.setIsSign("no");
					MemberXmlUpdateService  memberUpdateXmlService = new MemberXmlUpdateServiceImpl(context);
					memberUpdateXmlService.addMemberToXml(CommonConstant.MEMBER_INFO);
				}else if("yes".equals(CommonConstant.MEMBER_INFO.getIsSign())){
					signBtnFalse();
				}else if("no".equals(CommonConstant.MEMBER_INFO.getIsSign())){
					signBtnTrue();
				}else{
					signBtnTrue();
				}
			}else{
				Thread thread = new Thread(new queryIsCheckThread());
				thread.start();
			}
		}else{
			Thread thread = new Thread(new queryIsCheckThread());
			thread.start();
		}
		
	}
	/**签到可点击*/
	private void signBtnTrue(){
		// signBtnTrue and signBtnFalse keep three things in step: the button's text and listener,
		// isSignMap's "isSign", and the calendar's mark for today. Both need isSignMap to be
		// non-null.
		member_sign_btn.setText("签到");
		member_sign_btn.setOnClickListener(member_sign_btn_click);
		isSignMap.put("isSign", "false");
		calendarView.setTodaySignType(false);
	}
	/**签到不可点击*/
	private void signBtnFalse(){
		// With the listener removed, a tap on the button does nothing.
		member_sign_btn.setText("已签到");
		member_sign_btn.setOnClickListener(null);
		isSignMap.put("isSign", "true");
		calendarView.setTodaySignType(true);
	}
	/**
	 * 初始化联名都品宣
	 */
	private void initSignActivityView(){
		// The summed days come from the activity's sign notes, and 0 is shown when there are no
		// notes.
		member_sign_activity_name.setText(signActivity.getName());
		if(signActivity.getSignMemberNotes()!=null && signActivity.getSignMemberNotes().getSignDay()>0)
			member_sign_activity_total_days.setText("本月累计签到" + signActivity.getSignMemberNotes().getSignDay() + "天");
		else
			member_sign_activity_total_days.setText("本月累计签到" + 0 + "天");
		member_sign_activity_time.setText("(活动时间:" + DateUtil.changeTimeFormat(signActivity.getStartTime(), 4) + "至" + DateUtil.changeTimeFormat(signActivity.getEndTime(), 4) + ")");
		// The list height is the prize count times ActivityUtil.dip2px(context, 70.0F). For
		// example, 3 prizes with dip2px returning 140 give 420 pixels, so every row is laid out
		// inside the ElasticScrollView.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, signActivity.getSignActivityPrizeList().size()*ActivityUtil.dip2px(context, 70.0F));
		member_sign_activity_listview.setLayoutParams(params);
		// The adapter is created only once. Later calls reuse it, with the first list and the
		// first day count.
		if(signActivityPrizeAdapter==null)
			signActivityPrizeAdapter = new SignActivityPrizeAdapter(context,signActivity.getSignActivityPrizeList(),
					signActivity.getSignMemberNotes()!=null ? signActivity.getSignMemberNotes().getSignDay() : Integer.valueOf(0));
		member_sign_activity_listview.setAdapter(signActivityPrizeAdapter);
		// The activity's start and end times are parsed and passed to the calendar.
		// setShowType(false) is used here, and noResultSignActivityView passes true.
		calendarView.setActivityStartDate(DateUtil.ToDateTime(signActivity.getStartTime(), 1));
		calendarView.setActivityEndDate(DateUtil.ToDateTime(signActivity.getEndTime(), 1));
		calendarView.setShowType(false);
		// Scrolls back to the top after the list has been resized.
		elasticScrollView.smoothScrollTo(0, 0);
	}
	/**
	 * 无签到活动时隐藏联名都品宣
	 */
	private void noResultSignActivityView(){
		member_sign_activity_rl.setVisibility(View.GONE);
		calendarView.setShowType(true);
	}
	/**
	 * 加载联名都品宣其他数据
	 */
	private void loadSignActivityInfo(){
		if (ActivityUtil.checkNetWork(context)) {
			// At most one id is set. The four cities named below use the area id and any other
			// city uses the borough id. With no housing info or no city name, both stay null and
			// the query carries neither.
			Integer areaId = null,boroughId = null;
			if(CommonConstant.HOUSING_INFO!=null && !StringUtil.isNull(CommonConstant.HOUSING_INFO.getCityName())){
				String cityName = CommonConstant.HOUSING_INFO.getCityName();
				// 直辖市按区查询，其他城市按行政区查询
				if(cityName.equals("北京市") || cityName.equals("上海市")
						|| cityName.equals("天津市") || cityName.equals("重庆市")){
					areaId = CommonConstant.HOUSING_INFO.getAreaId();
				}else{
					boroughId = CommonConstant.HOUSING_INFO.getBoroughId();
				}
			}
			// Stopped in sendSignActivityInfoMessage when the worker reports back.
			loadStateView.startLoad();
			Thread thread = new Thread(new GetSignActivityInfo(context , areaId , boroughId));
			thread.start();
		}else{
			// The reload listener attached here reruns both loads. loadMemberSignView is still
			// called from onCreate without a network check.
			showNoInternet();
		}
	}
	/**无网络*/
	private void showNoInternet() {
		loadStateView.showNoIntent();
		loadStateView.setOnNoIntentRefresh(reload_tv_click_listener);
	}
	
	/**签到通知*/
	private void loadMemberSignNotes(){
		Thread thread = new Thread(new SaveMemberSignNotesRunnable());
		thread.start();
	}
	
	/**查询是否签到*/
	private class queryIsCheckThread implements  Runnable {
		/**
		 * Runs on a worker thread. The service is created lazily and shared by every Runnable in
		 * this class.
		 */
		public void run() {
			if(memberIntegrationQueryService==null){
				memberIntegrationQueryService = new MemberIntegrationQueryServiceImpl();
			}
			Message message = new Message();
			Bundle bundle = new Bundle();
			// Replaces isSignMap outright, possibly with null. The handler reads the field after
			// the message arrives.
			isSignMap = memberIntegrationQueryService.queryIsSign(context); 
			if(isSignMap!=null && isSignMap.size()>0){
				bundle.putString("result", "success");
			}else{
				bundle.putString("result", "error");
			}
			message.setData(bundle);
			queryIsCheckHandle.sendMessage(message);
		}
	};
	//x-点击事件(调用1次为1次、可在onCreate或onClick加载)---------------------
	/**签到*/
	private class GetRegistrationRunnable implements Runnable {
		public void run() {
			if(memberIntegrationQueryService==null){
				memberIntegrationQueryService = new MemberIntegrationQueryServiceImpl();
			}
			// signMap is replaced on each sign and then read by sendRegistrationHandler.
			signMap = memberIntegrationQueryService.addSign(context);
			Bundle bundle = new Bundle();
			Message message = new Message();
			if(signMap!=null && signMap.size()>0){
				bundle.putString("result", "success");
			}else{
				bundle.putString("result", "error");
			}
			message.setData(bundle);
			sendRegistrationHandler.sendMessage(message);
		}
	};
	
	/**获取联名都活动信息*/
	private class GetSignActivityInfo implements Runnable {
		/**
		 * The context passed in hides the activity's own context field.
		 */
		private Context context;
		private Integer areaId,boroughId;
		public GetSignActivityInfo(Context context,Integer areaId,Integer boroughId){
			this.context = context;
			this.areaId = areaId;
			this.boroughId = boroughId;
		}
		public void run() {
			if(memberIntegrationQueryService == null){
				memberIntegrationQueryService = new MemberIntegrationQueryServiceImpl();
			}
			SignActivity querySignActivity = new SignActivity();
			// An id is only sent when it is greater than 0, so null or 0 leaves it unset.
			if(areaId!=null && areaId>0){
				querySignActivity.setAreaId(areaId);
			}
			if(boroughId!=null && boroughId>0){
				querySignActivity.setBoroughId(boroughId);
			}
			// The worker writes signActivity, which the handler chain reads later. A null object
			// or an unknown resultState becomes "requestError".
			signActivity = memberIntegrationQueryService.querySignActivity(context , querySignActivity);
			Bundle bundle = new Bundle();
			Message message = new Message();
			if(signActivity != null && "time_out".equals(signActivity.getResultState())){
				bundle.putString("result","time_out");
			}else if(signActivity != null && "noResult".equals(signActivity.getResultState())){
				bundle.putString("result","noResult");
			}else if(signActivity != null && "success".equals(signActivity.getResultState())){
				bundle.putString("result","success");
			}else{
				bundle.putString("result","requestError");
			}
			message.setData(bundle);
			sendSignActivityInfoMessage.sendMessage(message);	
		}
	};
	/**通知会员签到*/
	private class SaveMemberSignNotesRunnable implements Runnable {
		@Override
		public void run() {
			if(memberIntegrationQueryService==null){
				memberIntegrationQueryService = new MemberIntegrationQueryServiceImpl();
			}
			SignMemberNotes signMemberNotes = new SignMemberNotes();
			// An existing note id means that note is updated. Otherwise the activity id is sent so
			// a new note is made. signActivity is set by then, because this runs only when
			// isHaveSignActivity was set after a "success" load.
			if(signActivity.getSignMemberNotes()!=null && signActivity.getSignMemberNotes().getId()!=null && signActivity.getSignMemberNotes().getId()>0)
				signMemberNotes.setId(signActivity.getSignMemberNotes().getId());
			else
				signMemberNotes.setSignActivityId(signActivity.getId());
			boolean result = memberIntegrationQueryService.saveMemberSignNotes(context, signMemberNotes);
			Message message = new Message();
			Bundle bundle = new Bundle();
			if(result){
				bundle.putString("result", "success");
			}else{
				bundle.putString("result", "error");
			}
			message.setData(bundle);
			sendMemberSignNotesHandler.sendMessage(message);
		}
	};
	
	/**领取联名都活动奖品*/
	private class SaveMemberSignPrizeRunable implements Runnable {
		private Context context;
		private SignMemberPrize signMemberPrize;
		public SaveMemberSignPrizeRunable(Context context,SignMemberPrize signMemberPrize){
			this.context = context;
			this.signMemberPrize = signMemberPrize;
		}
		public void run() {
			if(memberIntegrationQueryService == null){
				memberIntegrationQueryService = new MemberIntegrationQueryServiceImpl();
			}
			// The returned id is the new claim record. A null value, or a value of 0 or less,
			// counts as a failure, and the prize is passed back either way.
			Integer memberSignPrizeId = memberIntegrationQueryService.saveMemberSignPrize(signMemberPrize, context);
			SignActivityPrize signActivityPrize = signMemberPrize.getSignActivityPrize();
			Message message = new Message();
			Bundle bundle = new Bundle();
			if(memberSignPrizeId!=null && memberSignPrizeId>0){
				bundle.putString("result", "success");
				// Storing the id on the prize lets member_activity_prize_look_click open that
				// claim's details.
				signActivityPrize.setMemberSignPrizeId(memberSignPrizeId);
				bundle.putSerializable("signActivityPrize", signActivityPrize);
			}else{
				bundle.putString("result", "error");
				bundle.putSerializable("signActivityPrize", signActivityPrize);
			}
			message.setData(bundle);
			sendSaveMemberSignPrizeHandler.sendMessage(message);
		}
	};
	/**联名都活动奖品Adapter*/
	private class SignActivityPrizeAdapter extends BaseAdapter {
		private Context context;
		private List<SignActivityPrize> list;
		private LayoutInflater inflater;
		/**
		 * The number of days the member has signed, compared against each prize's required days.
		 */
		private Integer memberSignDays;
		public SignActivityPrizeAdapter(Context context, List<SignActivityPrize> list,Integer memberSignDays) {
			this.context = context;
			this.list = list;
			this.inflater = LayoutInflater.from(context);
			this.memberSignDays = memberSignDays;
		}
		/**
		 * How many items are in the data set represented by this Adapter.
		 * @return Count of items.
		 */
		@Override
		public int getCount() {
			// A null or empty list gives 0 rows.
			return (list != null && list.size() >0) ? list.size() : 0;
		}
		/**
		 * Get the data item associated with the specified position in the data set.
		 * @param position Position of the item whose data we want within the adapter's
		 * data set.
		 * @return The data at the specified position.
		 */
		@Override
		public Object getItem(int position) {
			return (list != null && list.size() >0) ? list.get(position) : null;
		}
		/**
		 * Get the row id associated with the specified position in the list.
		 * @param position The position of the item within the adapter's data set whose row id we want.
		 * @return The id of the item at the specified position.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Get a View that displays the data at the specified position in the data set. You can either 
		 * create a View manually or inflate it from an XML layout file. 
		 * @param position The position of the item within the adapter's data set of the item whose view
		 *        we want.
		 * @param convertView The old view to reuse, if possible. 
		 * @param parent The parent that this view will eventually be attached to
		 * @return A View corresponding to the data at the specified position.		
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// The ViewHolder on a recycled row saves repeating the four findViewById lookups.
			ViewHolder viewHolder;
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.adapter_sign_activity_prize, null);

				viewHolder.member_activity_prize_pic = (ImageView)convertView.findViewById(R.id.member_activity_prize_pic);
				viewHolder.member_activity_prize_name = (TextView)convertView.findViewById(R.id.member_activity_prize_name);
				viewHolder.member_activity_prize_signdays = (TextView)convertView.findViewById(R.id.member_activity_prize_signdays);
				viewHolder.member_activity_prize_accept = (Button)convertView.findViewById(R.id.member_activity_prize_accept);
				
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			SignActivityPrize signActivityPrize = (SignActivityPrize) list.get(position);
			// The position is saved on the data object so that sendSaveMemberSignPrizeHandler can
			// find this row again.
			signActivityPrize.setTag(position);
			
			String url = ActivityUtil.changeImageUrl(context, MemberSignActivity.class,signActivityPrize.getSignPrizePicture());

			// If the ImageView already carries this URL plus ",true" as its tag, no new download
			// is queued. Otherwise the placeholder is shown and a task is added.
			String tag = url + ",true";
			if(!tag.equals(String.valueOf(viewHolder.member_activity_prize_pic.getTag()))){
				viewHolder.member_activity_prize_pic.setImageResource(R.drawable.voucher_value_bg);
				CommonConstant.downloadImage.addTask(url, viewHolder.member_activity_prize_pic);
			}
			// Runs the queued download tasks for this class's group. It is called on every
			// getView.
			CommonConstant.downloadImage.doTask(MemberSignActivity.class.getName());
			
			viewHolder.member_activity_prize_name.setText(signActivityPrize.getSignPrizeName());
			viewHolder.member_activity_prize_signdays.setText(String.valueOf(signActivityPrize.getSignDays()));
			
			// A prize can be claimed once the member's days reach its required days. For example,
			// a prize that needs 7 days is greyed out at 5 signed days and becomes active at 7.
			if(signActivityPrize.getSignDays() <= memberSignDays){
				if("yes".equals(signActivityPrize.getSignMemberIsAcceptState())){
					viewHolder.member_activity_prize_accept.setText("已领取,查看");
					viewHolder.member_activity_prize_accept.setTag(signActivityPrize);
					viewHolder.member_activity_prize_accept.setOnClickListener(member_activity_prize_look_click);
				}else{
					viewHolder.member_activity_prize_accept.setText("领取");
					viewHolder.member_activity_prize_accept.setTag(signActivityPrize);
					viewHolder.member_activity_prize_accept.setOnClickListener(member_activity_prize_accept_click);
				}
				
			}else{
				viewHolder.member_activity_prize_accept.setText("领取");
				// Locked rows get a grey background and no listener, so a tap does nothing.
				viewHolder.member_activity_prize_accept.setBackgroundResource(R.color.public_gray);
				viewHolder.member_activity_prize_accept.setOnClickListener(null);
	        }
			
			return convertView;
		}
		/**
		 * Holds the four child views of a row and is stored as the row's tag.
		 */
		class ViewHolder{
			private ImageView member_activity_prize_pic;
			private TextView member_activity_prize_name;
			private TextView member_activity_prize_signdays;
			private Button member_activity_prize_accept;
		}
	}
}
