/*
 * Shows another member's profile for the id passed in the launching intent, or sends the user to
 * their own profile page when that id matches the logged-in member. onCreate reads the extras,
 * binds the views and one shared click listener, then calls initLoadView. initLoadView starts
 * queryMemberDataThread on a worker thread; it stores the result in the member field and posts a
 * result string to queryMemberDataHandle, which calls initView on the main thread to fill the
 * views. Because member is filled only by that query, initView and the click branches that read
 * member depend on a successful load. Following the member runs addGuanZhuRunnable off the main
 * thread, and addGuanZhuHandler updates the buttons and sets the activity result.
 */
package cn.welsavik.control.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.talk.TalkChatActivity;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.Member;
import cn.welsavik.service.MemberAttentionAddService;
import cn.welsavik.service.MemberQueryService;
import cn.welsavik.service.impl.MemberAttentionAddServiceImpl;
import cn.welsavik.service.impl.MemberQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.DateUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.LocalConstantUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.zan_society.R;

import java.util.List;

/** 
 * <p>项目名称：zan_society</p>
 * <p>类描述：访问好友的会员资料</p>
 * @see cn.welsavik.control.activity.BaseActivity
 */
public class MemberFriendDataActivity extends BaseActivity{

	/**
	 * Holds this activity; the worker runnables and handlers use it for services, toasts and
	 * intents.
	 */
	private Context context;
	
	//好友ID
	private Integer friendId;
	//备注名称
	private String remarkName;
	//会员资料
	private Member member;
	//会员头像路径
	private String memberPhotoUrl;
	//用户名
	private TextView member_nickName_tv;
	//空间内容
	private TextView activity_friend_data_center_content;
	// 页面标题
	private TextView title_tv;
	//好友地址
	private TextView addressTv,addressDetailTv;
	//生日
	private TextView birthdayTv;
	//星座
	private TextView starSignTv;
	//邮箱
	private TextView emailTv;
	//电话
	private TextView phoneTv;
	//签名
	private TextView signatureTv;
	//好友头像
	private ImageView activity_friend_data_header;
	//好友性别
	private ImageView activity_friend_data_sex_iv;
	//好友年龄
	private TextView activity_friend_data_age_tv;
	//关注好友按钮
	private Button addGuanzhu_btn;
	//添加好友按钮
	private Button addFriend_btn;
	//进入好友空间
	private RelativeLayout activity_friend_data_into_friend_center_rl;
	//关注按钮旁的分隔线
	private View activity_friend_data_line;
	//标题左侧
	private LinearLayout title_left_ll;
	//资料内容布局
	private LinearLayout member_friend_data_parent;
	// 加载对话框
	private ProgressDialog progressDialog = null;
	// 加载提示框
	private LoadStateView loadStateView;
	/**开始聊天**/
	private Button talkchat_button;
	
	//查询会员详细资料
	private MemberQueryService queryMemberService;
	//添加关注人
	private MemberAttentionAddService memberAttentionAddService;
	
	//标识从哪一个页面跳转过来的
	private String fromActivity;
	
	/**
     * 接收activity传递的参数
     */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_friend_data);
		//添加activity对象
		ExitUtil.getInstance().deleteListActivity(this);
		// deleteListActivity runs before addActivity, and onDestroy later removes this instance
		// with deleteActivity.
		ExitUtil.getInstance().addActivity(this);
		context = this;
		//初始化参数
		friendId = getIntent().getExtras().getInt("friendId");
		// friendId above becomes 0 when the extra is absent, since Bundle.getInt defaults to 0;
		// remarkName may be null, and initView then falls back to the nickname or the user name.
		remarkName = getIntent().getExtras().getString("remarkname");
		// fromActivity may be null; every later use checks it with StringUtil.isNull first, and it
		// decides both the query flag and which buttons show.
		fromActivity = getIntent().getStringExtra("fromActivity");
		//初始化控件
		registerView();
		//绑定监听器
		bindListener();
		//初始化页面信息
		initLoadView();
	}
	
	/**
	 * 重新加载页面数据
	 */
	@Override
	protected void onRestart() {
		// Returning to this page repeats the self-check, because MEMBER_INFO may have changed
		// while another page was in front; unlike initLoadView, the reload branch skips the
		// network check and startLoad.
		super.onRestart();
		// Both ids are compared as text, so an Integer and an int compare by value; for example
		// memId 15 and friendId 15 both give "15".
		if(CommonConstant.MEMBER_INFO != null && 
				CommonConstant.MEMBER_INFO.getMemId() != null && 
				String.valueOf(CommonConstant.MEMBER_INFO.getMemId()).equals(String.valueOf(friendId))){
			// Opens the user's own profile with memberId, and finish removes this page so Back
			// does not return to it.
			Intent intent = new Intent(context,MemberDataActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("memberId",CommonConstant.MEMBER_INFO.getMemId());
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		}else{
			Thread thread = new Thread(new queryMemberDataThread());
			thread.start();
		}
	}
	
	/**
     * 回收资源
     */
    @Override
    protected void onDestroy() {
    	//移除Activity对象
    	ExitUtil.getInstance().deleteActivity(this);
    	//回收缓存图片资源
    	String prefix = MemberFriendDataActivity.class.getName();
    	// Cached images are keyed as class name + "-" + url, for example
    	// "cn.welsavik.control.activity.MemberFriendDataActivity-<url>". This must match the prefix
    	// passed to doTask in initView.
    	List<String> urlList = CommonConstant.cacheImgUrlList.get(prefix);
    	// A null or empty list means no image was registered under this class prefix, so nothing
    	// is evicted.
    	if(urlList != null && urlList.size() > 0){
    		for(int i = 0;i < urlList.size(); i++){
    			prefix = new StringBuilder(String.valueOf(MemberFriendDataActivity.class.getName())).append("-").append(urlList.get(i)).toString();
    	    	CommonConstant.downloadImage.deleteImageMemoryCache(prefix);
    		}
    	}
    	//回收内存
        System.gc();
    	// The base onDestroy runs last, after the activity list and the image cache have been
    	// cleaned up.
    	super.onDestroy();
    }
    
    
	/**
     * 加载控件
     */
    @SuppressWarnings("deprecation")
	private void registerView(){
    	// These lookups need setContentView to have run first; otherwise findViewById returns
    	// null.
    	member_nickName_tv = (TextView)findViewById(R.id.activity_friend_data_member_name);
    	activity_friend_data_center_content = (TextView)findViewById(R.id.activity_friend_data_center_content);
    	activity_friend_data_age_tv = (TextView)findViewById(R.id.activity_friend_data_age_tv);
    	addressTv = (TextView)findViewById(R.id.activity_friend_data_address_tv_base);
    	activity_friend_data_sex_iv = (ImageView)findViewById(R.id.activity_friend_data_sex_iv);
    	signatureTv = (TextView)findViewById(R.id.activity_friend_data_signature_tv);
    	birthdayTv = (TextView)findViewById(R.id.activity_friend_data_birthday_tv);
    	starSignTv = (TextView)findViewById(R.id.activity_friend_data_star_sign_tv);
    	emailTv = (TextView)findViewById(R.id.activity_friend_data_email_tv);
    	phoneTv = (TextView)findViewById(R.id.activity_friend_data_phone);
    	addressDetailTv = (TextView)findViewById(R.id.activity_friend_data_address_tv);
    	activity_friend_data_header = (ImageView)findViewById(R.id.activity_friend_data_header);
    	addGuanzhu_btn = (Button)findViewById(R.id.activity_friend_data_guanzhu_btn);
    	addFriend_btn = (Button)findViewById(R.id.activity_friend_data_addfriend_btn);
    	talkchat_button = (Button)findViewById(R.id.activity_friend_data_into_friend_center_talkchat_button);
    	//资料内容布局
    	member_friend_data_parent = (LinearLayout)findViewById(R.id.member_friend_data_parent);
    	/**设置按钮图片**/
    	int[] mIcons = new int[] {
    			R.drawable.activity_member_friend_center_add_attention_im,
    			R.drawable.activity_member_friend_center_add_friend_im
    	};
    	// Each icon gets explicit bounds at half its intrinsic size, for example 64x48 becomes
    	// 0,0,32,24; setCompoundDrawables draws nothing sensible without bounds set.
    	Drawable[] icon = new Drawable[2];
    	for(int i = 0; i<mIcons.length; i++){
    		icon[i] = getResources().getDrawable(mIcons[i]); 
    		icon[i].setBounds(0, 0, icon[i].getIntrinsicWidth()/2, icon[i].getIntrinsicHeight()/2); 
    	}
    	//添加关注人
    	addGuanzhu_btn.setCompoundDrawables(null, icon[0], null, null);
    	//添加好友
    	addFriend_btn.setCompoundDrawables(null, icon[1], null, null);
    	activity_friend_data_into_friend_center_rl = (RelativeLayout)findViewById(R.id.activity_friend_data_into_friend_center_rl);
    	activity_friend_data_line = findViewById(R.id.activity_friend_data_line);
    	//标题左侧
    	title_left_ll = (LinearLayout)findViewById(R.id.title_left_ll);
    	// 标题
    	title_tv = (TextView)findViewById(R.id.title_tv);
    	// 加载中提示框
    	loadStateView = (LoadStateView) findViewById(R.id.loadStateView);
    }
    
    /**
     * 绑定监听器
     */
    private void bindListener(){
    	//标题左侧
    	title_left_ll.setOnClickListener(common_click_listener);
    	//关注好友
    	addGuanzhu_btn.setOnClickListener(common_click_listener);
    	//添加好友
    	addFriend_btn.setOnClickListener(common_click_listener);
    	//进入好友空间
    	activity_friend_data_into_friend_center_rl.setOnClickListener(common_click_listener);
    	//会员头像
    	activity_friend_data_header.setOnClickListener(common_click_listener);
    	//开始聊天
    	talkchat_button.setOnClickListener(common_click_listener);
    }
    
    /**
     * 初始话视图
     */
    private void initView(){
    	//会员昵称来源
    	if(!StringUtil.isNull(remarkName)){
			// The name comes from remarkName first, then the nickname, then the user name; the
			// same name fills the name view, the title and the space label, for example "Tom"
			// gives "Tom的资料" and "Tom的空间".
			member_nickName_tv.setText(remarkName);
			title_tv.setText(new StringBuilder(String.valueOf(remarkName)).append("的资料").toString());
			activity_friend_data_center_content.setText(new StringBuilder(String.valueOf(remarkName)).append("的空间").toString());
		}else{
			// member is non-null here because initView is only called for a "success" result,
			// which requires a member with a positive id.
			if(!StringUtil.isNull(member.getNickName())){
				member_nickName_tv.setText(member.getNickName());
				title_tv.setText(new StringBuilder(String.valueOf(member.getNickName())).append("的资料").toString());
				activity_friend_data_center_content.setText(new StringBuilder(String.valueOf(member.getNickName())).append("的空间").toString());
			}else{
				member_nickName_tv.setText(member.getUserName());
				title_tv.setText(new StringBuilder(String.valueOf(member.getUserName())).append("的资料").toString());
				activity_friend_data_center_content.setText(new StringBuilder(String.valueOf(member.getUserName())).append("的空间").toString());
			}
		}
		//添加会员好友性别图标
		if("boy".equals(member.getSex())){
			// The sex icon is set only for "boy" or "girl"; any other value leaves the existing
			// background.
			activity_friend_data_sex_iv.setBackgroundResource(R.drawable.comment_boy);
		}else if("girl".equals(member.getSex())){
			activity_friend_data_sex_iv.setBackgroundResource(R.drawable.comment_girl);
		}
		
		//异步下载显示图片
		String prefix = MemberFriendDataActivity.class.getName();
		// memberPhotoUrl keeps the same converted URL so that the header click can open the large
		// image.
		String url = ActivityUtil.changeImageUrl(context,MemberFriendDataActivity.class,member.getMemberPhoto());
		memberPhotoUrl = ActivityUtil.changeImageUrl(context,MemberFriendDataActivity.class,member.getMemberPhoto());
		// When the header's tag already equals url plus ",true", the placeholder reset and the new
		// download task are skipped, so a reload from onRestart does not blank an image already
		// shown.
		String imgPath =new StringBuilder(String.valueOf(url)).append(",true").toString();
		if(!imgPath.equals(String.valueOf(activity_friend_data_header.getTag()))){
			activity_friend_data_header.setImageResource(R.drawable.member_photo);
			CommonConstant.downloadImage.addTask(url,activity_friend_data_header);
		}
		// The class-name prefix passed here is the key onDestroy uses to find and evict this
		// page's cached images.
		CommonConstant.downloadImage.doTask(prefix);
		//个性签名
		if(!StringUtil.isNull(member.getSignature())){
			signatureTv.setText(member.getSignature());
		}else{
			signatureTv.setText("暂无");
		}
		
		//生日或年龄
		if(!StringUtil.isNull(member.getBirthday())){
			// The birthday is split on "-" into year, month and day, for example "1990-05-03"
			// gives 1990, 5 and 3 and shows "1990年5月3日"; each part must parse as an integer or
			// parseInt throws.
			String[] date = member.getBirthday().split("-");
			int year = Integer.parseInt(date[0]);
			int month = Integer.parseInt(date[1]);
			int day = Integer.parseInt(date[2]);
			birthdayTv.setText(new StringBuilder(String.valueOf(year)).append("年").append(month).append("月").append(day).append("日").toString());
			//年龄
			if(DateUtil.fileAge(year, month, day) == 0){
				activity_friend_data_age_tv.setText(new StringBuilder("1").append("岁").toString());
			}else if(DateUtil.fileAge(year, month, day) > 0){
				activity_friend_data_age_tv.setText(new StringBuilder(String.valueOf(DateUtil.fileAge(year, month, day))).append("岁").toString());
			}else{
				activity_friend_data_age_tv.setText(new StringBuilder("1").append("岁").toString());
			}
			//星座
			starSignTv.setText(DateUtil.getSign(member.getBirthday().substring(0,10)));
		}else{
			// Without a birthday the age still shows "1岁", while the birthday and star sign show
			// "暂无".
			activity_friend_data_age_tv.setText(new StringBuilder("1").append("岁").toString());
			birthdayTv.setText("暂无");
			starSignTv.setText("暂无");
		}
		//电子邮箱
		if(!StringUtil.isNull(member.getEmail())){
			emailTv.setText(member.getEmail());
		}else{
			emailTv.setText("暂无");
		}
		//联系电话
		if(!StringUtil.isNull(member.getPhone())){
			phoneTv.setText(member.getPhone());
		}else{
			phoneTv.setText("暂无");
		}
		//入住小区
		if(!StringUtil.isNull(member.getHoursing())){
			addressDetailTv.setText(member.getHoursing());
		}else{
			addressDetailTv.setText("暂无入住小区");
		}
		//城市地区
		String city = member.getCity();
		String borough = member.getBorough();
		// The city line is set only when both city and borough are present, joined by a space;
		// otherwise the layout's text stays.
		if(!StringUtil.isNull(city) && !StringUtil.isNull(borough)){
			addressTv.setText(new StringBuilder(String.valueOf(city)).append(" ").append(borough).toString());
		}
    	//显示关注或者隐藏关注
		if(!StringUtil.isNull(fromActivity) && fromActivity.equals(CommonConstant.FRIEND_DATA_AC_FROM_FRIENDLIST)){
			addGuanzhu_btn.setVisibility(View.GONE);
			addFriend_btn.setVisibility(View.GONE);
			activity_friend_data_line.setVisibility(View.GONE);
			talkchat_button.setVisibility(View.VISIBLE);
		}else if(!StringUtil.isNull(fromActivity) && fromActivity.equals("TalkChatActivity")){
			addGuanzhu_btn.setVisibility(View.GONE);
			addFriend_btn.setVisibility(View.GONE);
			activity_friend_data_line.setVisibility(View.GONE);
			talkchat_button.setVisibility(View.GONE);
		}else{
			if(!StringUtil.isNull(member.getRelationShip()) && 
					"friend".equals(member.getRelationShip())){
				addGuanzhu_btn.setVisibility(View.GONE);
				addFriend_btn.setVisibility(View.GONE);
				activity_friend_data_line.setVisibility(View.GONE);
				talkchat_button.setVisibility(View.VISIBLE);
			}else{
				if(!StringUtil.isNull(member.getRelationShip()) && 
						"attention".equals(member.getRelationShip())){
					addGuanzhu_btn.setVisibility(View.GONE);
					activity_friend_data_line.setVisibility(View.GONE);
					talkchat_button.setVisibility(View.INVISIBLE);
				}else{
					addGuanzhu_btn.setVisibility(View.VISIBLE);
					activity_friend_data_line.setVisibility(View.VISIBLE);
					talkchat_button.setVisibility(View.GONE);
				}
				addFriend_btn.setVisibility(View.VISIBLE);
			}
		}
    }
    
    /**
	 * 初始化加载页面数据
	 */
    private void initLoadView(){
    	// Offline, the no-network view is shown, and its refresh action runs initLoadView again,
    	// including the self-check.
    	if(ActivityUtil.checkNetWork(context)){//判断网络是否连接
    		// Same self-check as in onRestart: viewing one's own id opens MemberDataActivity
    		// instead.
    		if(CommonConstant.MEMBER_INFO != null && 
        			CommonConstant.MEMBER_INFO.getMemId() != null && 
        			String.valueOf(CommonConstant.MEMBER_INFO.getMemId()).equals(String.valueOf(friendId))){
        		Intent intent = new Intent(context,MemberDataActivity.class);
        		Bundle bundle = new Bundle();
        		bundle.putInt("memberId",CommonConstant.MEMBER_INFO.getMemId());
        		intent.putExtras(bundle);
        		startActivity(intent);
        		finish();
    		}else{
    			//显示正在加载页面
    			loadStateView.startLoad();
    			// The query runs off the main thread; its outcome comes back through
    			// queryMemberDataHandle.
    			Thread thread = new Thread(new queryMemberDataThread());
    			thread.start();
    		}
		}else{
			loadStateView.showNoIntent();
			loadStateView.setOnNoIntentRefresh(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					initLoadView();
				}
			});
		}
    	
    }
    /**
     * Created without a Looper argument during construction, this Handler is bound to the main
     * thread, so handleMessage can touch views.
     */
    private Handler queryMemberDataHandle = new Handler(){
    	 @Override
    	 public void handleMessage(Message msg) {
    		 // stopLoad runs for every message; an empty or unknown result leaves the page as it
    		 // is after that.
    		 String result = msg.getData().getString("result");
    		 loadStateView.stopLoad();
    		 if(!StringUtil.isNull(result)){
    			 // "success" shows the content, "error" (member returned without an id) shows the
    			 // no-result view, and "timeout" shows the error view with a retry that reruns
    			 // initLoadView.
    			 if("success".equals(result)){
    				 //显示资料内容
    				 member_friend_data_parent.setVisibility(View.VISIBLE);
    				 initView();
    			 }else if("error".equals(result)){
    				 member_friend_data_parent.setVisibility(View.INVISIBLE);
    				 loadStateView.showNoResult();
    			 }else if("timeout".equals(result)){
    				 member_friend_data_parent.setVisibility(View.INVISIBLE);
    				 loadStateView.showError();
    				 loadStateView.setOnLoadErrorRlOnClick(new View.OnClickListener() {
    					 public void onClick(View view) {
    						 initLoadView();
    					 }
    				 });
    			 }
    		 }
    	 }
     };
    
    /**
     * <p>项目名称：zan_society</p>
     * <p>类描述：查询会员详细资料</p>
     * @see java.lang.Runnable
     */
    private class queryMemberDataThread implements Runnable{
		/**
		 * The query service is created lazily and reused on later reloads.
		 */
		@Override
		public void run() {
			//定义服务接口
			if(queryMemberService == null){
				queryMemberService = new MemberQueryServiceImpl(context);
			}
			Member memParam = new Member();
			//接收传递参数
			memParam.setMemId(friendId);
			// "noSeach" is sent when the page was opened from the friend list or no member is
			// logged in; every other case sends "seach".
			if((!StringUtil.isNull(fromActivity) && fromActivity.equals(CommonConstant.FRIEND_DATA_AC_FROM_FRIENDLIST)) || CommonConstant.MEMBER_INFO == null){
				memParam.setIsQuerySign("noSeach");
			}else{
				memParam.setIsQuerySign("seach");
			}
			//获取会员详细资料
			member = queryMemberService.queryMemberDetailInfo(memParam);
			//返回结果
			Message message = new Message();
			Bundle bundle = new Bundle();
			// Success needs a positive id; a member with a null id gives "error", and a null
			// member or one with id 0 or below gives "timeout", for example memId 0 maps to
			// "timeout".
			if(member != null && (member.getMemId() != null && member.getMemId() > 0) ){
				bundle.putString("result","success");
			}else{
				if(member != null && member.getMemId() == null){
					bundle.putString("result","error");
				}else{
					bundle.putString("result","timeout");
				}
			}
			// The message carries only the result string; the data itself is already in the member
			// field.
			message.setData(bundle);
			//发送数据到显示视图
			queryMemberDataHandle.sendMessage(message);
		}
    	
    }
    
    /**
     * <p>项目名称：zan_society</p>
     * <p>类描述：页面点击事件监听处理</p>
     * @see android.view.View.OnClickListener
     */
    private View.OnClickListener common_click_listener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// One listener serves every clickable view, choosing the action by view id.
			switch(v.getId()){
    			case R.id.title_left_ll:
    				MemberFriendDataActivity.this.onBackPressed();
    				break;
    			// Following needs a login; a single ProgressDialog is reused, and
    			// addGuanZhuHandler dismisses it once the worker reports back.
    			case R.id.activity_friend_data_guanzhu_btn://关注好友
    				//判断是否登录，没有登录，提示登录
    				if(ActivityUtil.isLogin(context)){
						// 进入加载框弹出
						if(progressDialog == null){
							progressDialog = new ProgressDialog(context);
						}
						progressDialog.setMessage("正在提交信息，请稍后……");
						progressDialog.show();
						Thread guanZhuThread = new Thread(new addGuanZhuRunnable());
						guanZhuThread.start();
					}else{
						ActivityUtil.showLoginActivity(context);
					}						
    				break;
    			case R.id.activity_friend_data_addfriend_btn://添加好友
    				// Without a logged-in member the login page opens; otherwise the member is
    				// passed as a Serializable inside a nested bundle stored under the "bundle"
    				// key.
    				if(CommonConstant.MEMBER_INFO == null){
						Intent intent = new Intent(context,LoginNewActivity.class);
						startActivity(intent);
					}else{
						Intent intent = new Intent();
						intent.setClass(context,MemberAddFriendActivity.class);
						//封装数据
						Bundle bundle = new Bundle();
						// The id is overwritten with friendId, so the next page gets the id this
						// page was opened with.
						member.setMemId(friendId);
						bundle.putSerializable("member", member);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}
    				break;
    			case R.id.activity_friend_data_into_friend_center_rl://进入好友空间
    				//判断是否登录，没有登录，提示登录
    				if(CommonConstant.MEMBER_INFO == null){
						Intent intent = new Intent(context,LoginNewActivity.class);
						startActivity(intent);
					}else{
						// The space opens only for a positive friendId, passing remarkName and the
						// source constant so the next page knows where it came from.
						if(friendId != null && friendId > 0){
	    					Intent intent = new Intent(context,MemberFriendCenterActivity.class);
	    					Bundle bundle = new Bundle();
	    					bundle.putInt("friend_id", friendId);
	    					bundle.putString("remarkname", remarkName);
	    					bundle.putString("fromActivity",CommonConstant.FRIEND_CENTER_AC_FROM_FRIEND_DATA);
	    					intent.putExtras(bundle);
	    					startActivity(intent);
						}
					}
    				break;
    			case R.id.activity_friend_data_into_friend_center_talkchat_button://开始聊天
    				if(CommonConstant.MEMBER_INFO == null){
						Intent intent = new Intent(context,LoginNewActivity.class);
						startActivity(intent);
					}else{
						// Chat starts only when both user name and nickname are non-null; the nick
						// shown there prefers remarkName.
						if (member.getUserName() != null && member.getNickName() != null) {
							Intent intent = new Intent();
							intent.setClass(context, TalkChatActivity.class);
							intent.putExtra("userId",String.valueOf(member.getMemId()));
							if(!StringUtil.isNull(remarkName)){
								intent.putExtra("userNick",remarkName);
							}else{
								intent.putExtra("userNick",member.getNickName());
							}
							intent.putExtra("userAvatar",member.getMemberPhoto());
							startActivity(intent);
						}
					}
    				break;
    			case R.id.activity_friend_data_header:
    				
    				//大图显示
					if(!StringUtil.isNull(memberPhotoUrl)){
						ActivityUtil.showBigImageActivity(context,memberPhotoUrl);
					}else{
						ActivityUtil.showBigImageActivity(context,memberPhotoUrl,0,R.drawable.member_photo);
					}
    			
    				break;
    		}
			
		}
	};
    
    /**
     * Sends a follow request from the logged-in member to friendId; the click path checks
     * ActivityUtil.isLogin before starting it.
     */
    private class addGuanZhuRunnable implements Runnable{
    		@Override
    	    public void run() {
    			Message message = new Message();
    			Bundle bundle = new Bundle();
    			if(memberAttentionAddService == null){
        			memberAttentionAddService = new MemberAttentionAddServiceImpl();
        		}
    	        Member mem = memberAttentionAddService.memberAddAttention(context,CommonConstant.MEMBER_INFO.getMemId(), friendId);
    	        // An attention flag means success, a returned member with a null id means "error",
    	        // and a null member or any other case means "time_out".
    	        if(mem != null && mem.isAttention()){
    	        	bundle.putString("result", "success");
    	        }else if(mem != null && mem.getMemId() == null){
    	        	bundle.putString("result", "error");
    	        }else{
    	        	bundle.putString("result", "time_out");
    	        }
    	        message.setData(bundle);
    	    	addGuanZhuHandler.sendMessage(message);
    	    }
    }
    /**
     * Only "success" counts as followed; every other result, including "error" and "time_out", is
     * a failure, and its toast depends on the network state when the message arrives.
     */
    private Handler addGuanZhuHandler = new Handler(){
    	 @Override
    	public void handleMessage(Message msg) {
    		 super.handleMessage(msg);
    		 if(progressDialog != null && progressDialog.isShowing()){
    			 progressDialog.dismiss();
    		 }
    		 String result = msg.getData().getString("result");
    		 if("success".equals(result)){//关注成功
    			 Toast.makeText(context, "好友关注成功！",Toast.LENGTH_SHORT).show();
    			 //提升会员积分
    			 LocalConstantUtil.changeUserIntegral(LocalConstantUtil.OperationType.INCREASE,1);
    			 addGuanzhu_btn.setVisibility(View.GONE);
    			 activity_friend_data_line.setVisibility(View.GONE);
    			 talkchat_button.setVisibility(View.INVISIBLE);
    			 // result is reused to carry "true" back to the caller under resultAttention.
    			 result = "true";
    			 Intent intent = new Intent(context,SocietyCircleDetailsActivity.class);
    			 Bundle bundle = new Bundle();
    			 bundle.putString("resultAttention", result);
    			 intent.putExtras(bundle);
    			 // Result code 1 with this intent reaches the caller when this page finishes; the
    			 // target class on the intent only sets its component.
    			 setResult(1,intent);
    		 }else{//关注失败
    			 if(ActivityUtil.checkNetWork(context)){
    				 Toast.makeText(context, "好友关注失败！",Toast.LENGTH_SHORT).show();
    			 }else{
    				 Toast.makeText(context, "网络链接失败，请开始后重试！",Toast.LENGTH_SHORT).show();
    			 }
    		 }
    	 }
     };
}
