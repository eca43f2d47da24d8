/*
 * Lets a user find other members. The nearby and shake entries open their screens only for a
 * logged-in user and otherwise open the login screen; the scan entry opens the QR scanner
 * directly; the search box runs a lookup. A search hides the keyboard, checks the network, starts
 * the loading view and runs AccurateSeachThread on a new thread. That thread stores the query
 * result in pageBean and memberList and posts a result string to AccurateSeachHandler. The handler
 * runs on the main thread, stops the loader, and either opens the first match's profile or shows a
 * dialog or toast.
 */
package cn.welsavik.control.activity.memberCenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.BaseActivity;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.Member;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.service.MemberFriendsAddService;
import cn.welsavik.service.impl.MemberFriendsAddServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.util.dialog.SimpleDialogFragment;
import cn.welsavik.zan_society.R;

import java.util.List;

/**
 * 好友添加
 */
public class MemberFriendAddActivity extends BaseActivity{
	// 上下文
	private Context context;
	
	// 标题控件
	private Button title_left_btn;
	private LinearLayout title_left_ll;
	private TextView title_tv;
	
	// 全部区域控件
	private View bgView;
	
	// 附近控件
	private View nearyBy;
	
	// 摇一摇控件
	private View shake;
	
	// 扫描控件
	private View scan;
	
	// 输入框内容控件
	private EditText contentEdt;
	
	// 搜索按钮
	private Button searchBtn;
	
	// 加载控件
	private LoadStateView loadStateView;

	// 查询服务类
	private MemberFriendsAddService queryService;
	// 返回总对象
	private PageBean pageBean;
	// 查询结果列表
	private List<Member> memberList;

	/** 标题栏返回按钮单击监听事件 */
	private View.OnClickListener title_left_ll_listener = new View.OnClickListener() {
		public void onClick(View v) {
			onBackPressed();
		}
	};
	
	/** 附近单击监听事件 */
	private View.OnClickListener nearyBy_click_listener = new View.OnClickListener() {

		// Nearby search needs a logged-in user; without a login the login screen opens instead of
		// the nearby screen.
		@Override
		public void onClick(View v) {
			// 判断登陆
			if(ActivityUtil.isLogin(context)){
				// 已经登陆，转入附近好友
				ActivityUtil.showAddFriendNearbyActivity(context);
			}
			else{
				// 未登陆，转入登陆
				ActivityUtil.showLoginActivity(context);
			}
			
		}
	};
	
	/** 摇一摇单击监听事件 */
	private View.OnClickListener shake_click_listener = new View.OnClickListener() {

		// Same login gate as the nearby entry, leading to the shake screen when logged in.
		@Override
		public void onClick(View v) {
			// 判断登陆
			if(ActivityUtil.isLogin(context)){
				// 已经登陆，转入摇一摇好友添加
				ActivityUtil.showAddFriendShakeActivity(context);
			}
			else{
				// 未登陆，转入登陆
				ActivityUtil.showLoginActivity(context);
			}
		}
	};
	
	/** 扫一扫单击监听事件 */
	private View.OnClickListener scan_click_listener = new View.OnClickListener() {
		
		// The scan screen opens without a login check; its decode handler treats a null member
		// info as "not the current user".
		@Override
		public void onClick(View v) {
			// 转入好友添加扫描页面
			Intent intent = new Intent();
			intent.setClass(context, MemberFriendAddScanActivity.class);
			startActivity(intent);
		}
	};
	
	
	/** 区域单击监听事件 */
	private View.OnClickListener bgView_click_listener = new View.OnClickListener() {

		// Tapping anywhere on the background area dismisses the soft keyboard left open by the
		// search box.
		@Override
		public void onClick(View v) {
			// 隐藏软键盘
			hiddenKeyboard();
		}
	};
	
	/** 搜索按钮单击监听事件 */
	private View.OnClickListener searchBtn_click_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			//隐藏软键盘
			hiddenKeyboard();
			
			// 判断输入框中是否有输入内容
			String content = contentEdt.getText().toString().trim();
			// The text is trimmed first, so input of only spaces counts as empty and shows the
			// prompt dialog instead of querying.
			if(!TextUtils.isEmpty(content)){
				// 有内容，则开始查询线程
				startQueryThread(content);
			}
			else{
				// 未输入内容，提示
				// 设置主题
				setTheme(R.style.DefaultLightTheme);
				
				// The light theme is set just before the dialog is built, the same sequence the
				// handler uses for its not-found dialog.
				SimpleDialogFragment
				.createBuilder(context, getSupportFragmentManager())
				.setTitle("提示").setMessage("请输入内容")
				.show();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_friend_add);
		
		// Registers this activity with the ExitUtil singleton; onDestroy removes it again, so the
		// two calls must stay paired.
		ExitUtil.getInstance().addActivity(this);
		
		this.context = this;
		
		// The layout must be set before registerView looks up views, and registerView must run
		// before bindListener and initTitle, which use the fields it fills.
		registerView();
		
		bindListener();
		
		initTitle();
	}
	
	
	
	@Override
	protected void onDestroy() {
		// Undoes the ExitUtil registration from onCreate before the superclass tears the activity
		// down.
		ExitUtil.getInstance().deleteActivity(this);
		System.gc();
		super.onDestroy();
	}



	/**
	 * 注册控件
	 */
	private void registerView(){
		// 返回按钮
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title_left_btn = (Button) findViewById(R.id.title_left);
		title_tv = (TextView) findViewById(R.id.title_tv);
		
		// 全部区域
		bgView = findViewById(R.id.activity_member_friend_add_all_rl);
		
		// 附近
		nearyBy = findViewById(R.id.activity_member_friend_add_nearby_rl);
		
		// 摇一摇
		shake = findViewById(R.id.activity_member_friend_add_shake_rl);
		
		// 扫一扫
		scan = findViewById(R.id.activity_member_friend_add_scan_rl);
		
		// 输入框内容
		contentEdt = (EditText) findViewById(R.id.activity_member_friend_add_edt);
		
		// 搜索按钮
		searchBtn = (Button) findViewById(R.id.activity_member_friend_add_search_btn);
		
		// 加载控件
		loadStateView = (LoadStateView) findViewById(R.id.loadStateView);
	}
	
	/**
	 * 绑定监听器
	 */
	private void bindListener(){
		// 返回按钮
		title_left_ll.setOnClickListener(title_left_ll_listener);
		
		// 全部区域
		bgView.setOnClickListener(bgView_click_listener);
		
		// 附近
		nearyBy.setOnClickListener(nearyBy_click_listener);
		
		// 摇一摇
		shake.setOnClickListener(shake_click_listener);
		
		// 扫一扫
		scan.setOnClickListener(scan_click_listener);
		
		// 搜索按钮
		searchBtn.setOnClickListener(searchBtn_click_listener);
	}
	
	
	/**
	 * 启动查询线程
	 */
	private void startQueryThread(String searchContent){
		// 判断网络
		if(ActivityUtil.checkNetWork(context)){
			// 正常联网，执行查询线程
			if(!loadStateView.isStart()){
				// The loader is started only if it is not already running, so a second tap during
				// a search does not restart it; the handler stops it when any reply arrives.
				loadStateView.startLoad();
			}
			// 开启查询线程
			Thread thread = new Thread(new AccurateSeachThread(searchContent));
			// Each accepted search runs on its own new thread, which reports back through
			// AccurateSeachHandler.
			thread.start();
		}
		else{
			// 断网
			ToastUtil.showToast(context, getResources().getString(R.string.network_failure),0);
		}
	}
	
	/**
	 * 初始化页面标题内容
	 */
	private void initTitle(){
		title_left_btn.setBackgroundResource(R.drawable.title_back);
		title_tv.setText("添加好友");
	}
	
	/**
	 * 隐藏软键盘
	 */
	private void hiddenKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The search box's window token identifies the window whose keyboard is hidden; flag 0
		// adds no extra hiding conditions.
		imm.hideSoftInputFromWindow(contentEdt.getWindowToken(), 0);
	}
	
	
	/**
	 * 精确查询线程
	 */
	private class AccurateSeachThread implements Runnable {
		private String searchContent;

		public AccurateSeachThread(String searchContent) {
			this.searchContent = searchContent;
		}

		public void run() {
			// The service is created on the first search, on this worker thread, and later
			// searches reuse it through the activity field.
			if (queryService == null)
				queryService = new MemberFriendsAddServiceImpl(context);
			Message message = new Message();
			Bundle bundle = new Bundle();

			Member member = new Member();
			// Text that StringUtil.isMobileNum accepts is sent as the phone number; anything else,
			// for example a name such as "alice", goes in as the user name, so each query sets
			// only one criterion.
			if (StringUtil.isMobileNum(searchContent)) {
				// 搜索内容为手机号码
				member.setPhone(searchContent);
			} else {
				// 搜索为用户名称
				member.setUserName(searchContent);
			}

			// The service call blocks this worker thread; a null return is reported as a timeout,
			// and a result with a null list as "user not found".
			pageBean = queryService.queryFriendListBy(1, member,null,null);

			// On success the list is kept in memberList for showResultActivity, which runs later
			// on the main thread and reads only its first element.
			if (pageBean != null && pageBean.getList() != null
					&& pageBean.getList().size() > 0) {
				// 成功
				memberList = pageBean.getList();

				bundle.putString("result", "success");
			}

			else if (pageBean != null && pageBean.getList() == null) {
				// 失败，没有找到用户
				bundle.putString("result", "error");
			} else if (pageBean == null) {
				// 网络连接超时
				bundle.putString("result", "time_out");
			}

			message.setData(bundle);

			// The handler was created on the main thread, so the reply is processed there and may
			// update views; this thread itself never touches the UI.
			AccurateSeachHandler.sendMessage(message);
		}
	}
	
	/** 
	 * 精确搜索的handler 
	 */
	@SuppressLint("HandlerLeak")
	private Handler AccurateSeachHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");

			// The loader is stopped before branching, so it ends for every outcome, including a
			// message with no known result.
			loadStateView.stopLoad();

			// On success the first match is opened: if a user is logged in and the match's id
			// equals CommonConstant.MEMBER_INFO's id, the user's own data screen opens, otherwise
			// the friend data screen; the login check comes first, so MEMBER_INFO is read only
			// when logged in.
			if ("success".equals(result)) {
				// 成功，显示查询列表第一个用户，若用户为自己，则转入个人资料，否则转入好友资料
				showResultActivity();
			} else if ("error".equals(result)) {
				// 提示
				setTheme(R.style.DefaultLightTheme);
				
				SimpleDialogFragment.createBuilder(context,
						getSupportFragmentManager()).setTitle("提示")
						.setMessage("用户不存在").show();
			} else if ("time_out".equals(result)) {
				// 网络超时
				ToastUtil.showToast(context,
						getResources().getString(R.string.network_time_out),
						0);
			}
		}
	};
	
	/**
	 * 显示精确搜索的结果页面
	 */
	private void showResultActivity(){
		// 获取要查询的好友Id
		Integer friendId = memberList.get(0).getMemId();
		// 判断是否为登陆用户本人
		if(ActivityUtil.isLogin(context) && CommonConstant.MEMBER_INFO.getMemId().equals(friendId)){
			// 转入个人资料页面
			ActivityUtil.showMemberDataActivity(context, null, friendId);
		}
		else{
			// 转入好友资料页面
			ActivityUtil.showMemberFriendDataActivity(context, friendId, null);
		}
	}
}
