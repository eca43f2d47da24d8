/*
 * Shows one friend's space: a header with photo, background, name, sex, age, location and
 * counters, then a paged list of the friend's moods, posts and collected businesses and
 * activities, where moods can be liked, commented on and replied to in threads. getAllData starts
 * worker threads for the profile and the first page of dynamics. Each thread posts a result string
 * (success, error or timeout) to its own Handler, which updates the views on the main thread.
 * Fields such as friend_member, pageBean, currentPage, friendInfoList and the stored click
 * positions are shared by threads, handlers and adapters, so each background job uses whatever the
 * last click stored.
 */
package cn.welsavik.control.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.societyContent.SocietyDoingsDetailActivity;
import cn.welsavik.control.view.CustomProDialog;
import cn.welsavik.control.view.FaceRelativeLayout;
import cn.welsavik.control.view.LeapScrollView;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.control.view.MeasuredListView;
import cn.welsavik.pojo.Member;
import cn.welsavik.pojo.MemberBreast;
import cn.welsavik.pojo.MemberBreastAdvisors;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.SocietyCard;
import cn.welsavik.pojo.SocietyInfoActivity;
import cn.welsavik.pojo.SocietyJoin;
import cn.welsavik.service.MemberAttentionAddService;
import cn.welsavik.service.MemberFriendsQueryService;
import cn.welsavik.service.impl.MemberAttentionAddServiceImpl;
import cn.welsavik.service.impl.MemberFriendsQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.DateUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.FaceConversionUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 
 * @ClassName: MemberFriendCenterActivity
 * @Description: (好友空间页面) 
 */
public class MemberFriendCenterActivity extends  BaseActivity{
	private LinearLayout  title_left_ll;
	private LinearLayout  title_right_ll;
	private TextView   title_tv;
	private RelativeLayout  friend_center_rl;
	private ImageView   friend_center_bg_iv;
	private ImageView   friend_center_photo_iv;
	private TextView   friend_name_tv;
	private ImageView   friend_sex_tv;
	private TextView    friend_center_friend_age_tv;
	private TextView  friend_center_friend_city_tv;
	private TextView  friend_center_friend_counties_tv;
	private TextView friend_center_Sign_tv;
	private ImageView  activity_friend_center_add_friend;
	/**
	 * Empty-state panel for the dynamics area. Each branch of getFriendDynamicHandle that shows it
	 * makes exactly one of its two children visible: the no-data child or the no-permission child.
	 */
	private RelativeLayout  friend_no_relation_page;
	private RelativeLayout  friend_no_relation_page_nolook;
	private RelativeLayout  friend_no_relation_page_nodata;
	/**
	 * Full-page loader used only for first loads (getAllData(true)). It switches to a no-network
	 * state when offline, and getFriendInfoHandler switches it to a no-result or error state when
	 * the profile query fails.
	 */
	private LoadStateView loadStateView;
	
	//好友的个人信息
	private LinearLayout  friend_expatiation_info_ll;
	/**
	 * The mood, post and collect tiles open the friend's own lists. setDataShowByThread removes
	 * their touch listeners and greys their texts when the relationship is anything other than
	 * "friend", while the visitor tile keeps its listener.
	 */
	private RelativeLayout  friend_mood_ll;
	private TextView  friend_mood_hint_tv;
	private TextView friend_mood_num_tv;
	private RelativeLayout  friend_post_info_ll;
	private TextView  friend_post_hint_tv;
	private TextView friend_post_num_tv;
	private RelativeLayout  friend_collect_info_ll;
	private TextView  friend_collect_num_hint;
	private TextView friend_collect_num_tv;
	private RelativeLayout friend_visitor_info_ll;
	private TextView friend_visitor_num_tv;
	private RelativeLayout   friend_center_relation_hint_ll;
	/**
	 * Follow toggle: its touch listener follows when the relationship is "noRelation" and
	 * unfollows when it is "attention"; any other relationship makes the tap do nothing.
	 */
	private LinearLayout  friend_whether_attention_bt;
	private TextView  friend_whether_attention_tv;
	private ImageView  friend_whether_attention_im;
	private LinearLayout  friend_whether_friend_bt;
	
	//好友动态信息
	private LeapScrollView  myScrollview;
	private MeasuredListView  friend_center_dynamic_list;
	/**
	 * Load-more hint, shown only while totalPage is greater than currentPage after a page result
	 * arrives.
	 */
	private TextView  friend_center_loadmore;
	private ShowFriendAdapter  friendAdapter;
	/**
	 * Label of the mood row whose like area was tapped last; the like click listener stores it,
	 * and the like and unlike handlers rewrite its text when their request returns.
	 */
	private TextView  adapter_friend_mood_member_zan_tv;
	
	// 当前页数
	private int currentPage = 1;
	// 总页数
	private int totalPage = 0;
	
	/**
	 * Activity context passed to services, dialogs, adapters and intents.
	 */
	private Context friend_context;
	//好友ID号
	private Integer friend_id;
	//对好友的备注昵称
	private String  remarkName;
	
	/**
	 * Profile loaded by getFriendInfoThread on a worker thread; null until that thread finishes
	 * and replaced on every reload. Its relationship string ("friend", "attention" or
	 * "noRelation") drives the tiles and the follow button, and its memId gates setFriendAdapter.
	 */
	private Member  friend_member;
	/**
	 * One map per dynamic row, keyed by values such as flag, moodId, goodId, goodCount, praiseMan,
	 * alreadyGood and advisorsList. ShowFriendAdapter holds this same list object, so when it
	 * already has rows getFriendDynamicHandle clears and refills it in place and the existing
	 * adapter sees the new rows.
	 */
	private List<Map<String, Object>> friendInfoList;
	/**
	 * Last page returned by a dynamics query; the handlers read its allRow, and refreshData
	 * reloads when it or its list is null.
	 */
	private PageBean pageBean;
	
	/**
	 * Created lazily by whichever follow thread runs first.
	 */
	private MemberAttentionAddService  memberAttentionAddService;
	
	/**
	 * Created lazily by getFriendDynamicThread or getFriendInfoThread. loadMoreDynamicThread uses
	 * it without creating it, which holds because the load-more callback is only installed by
	 * getFriendDynamicHandle after such a thread has run.
	 */
	private MemberFriendsQueryService     friendsQueryService;
	
	/**
	 * Bottom comment popup built once in initializeReplayView; initPopuWindow shows it, and the
	 * send listener and the reply handlers dismiss it.
	 */
	private PopupWindow selectPopupWindow = null;    //评论选取弹出框
	private View popupWindowView = null;
	
	/**
	 * Separate query service for the like, unlike, comment and reply threads, created lazily by
	 * the first of them to run.
	 */
	private MemberFriendsQueryService     queryService;
	
	/**
	 * View type codes used by ShowFriendAdapter; the four values 0 to 3 match the count that
	 * getViewTypeCount reports.
	 */
	private final int  TYPE_POST = 0;
	private final int  TYPE_BUSSINESS = 1;
	private final int  TYPE_ACTIVITY = 2;
	private final int  TYPE_MOOD = 3;
	
	//是否是从好友资料页面点击下一条好友空间及修改好友备注后而进入
	private String fromActivity = null;
	
	/**
	 * Set by onStop and by loadFriendInfo; the next pull-down refresh then calls getAllData(false)
	 * without further checks and clears it.
	 */
	private boolean  isRefresh = false;
	/**
	 * Emoji-capable input panel inside the comment popup.
	 */
	private FaceRelativeLayout     faceRelativeLayout;
	
	/**
	 * Cleared when the dynamics query reports an error while the total row count is not zero (the
	 * no-permission panel). After that, getAllData only reloads the profile, and
	 * getFriendInfoHandler stops the loader itself because no dynamics handler will.
	 */
	private boolean isLoadDynamic = true;
	
	/**
	 * Blocking progress dialog for reloads, load-more and sends; setMyDialog creates it once, and
	 * the handlers dismiss it whether or not it was shown.
	 */
	private CustomProDialog   customProDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_friend_center);
		this.friend_context = this;
		// Registers the activity with the app-wide exit helper; onDestroy removes it again.
		ExitUtil.getInstance().addActivity(this);

		// registerView has to run before bindListener: btn_send is only looked up in
		// initializeReplayView, which registerView reaches through setPageShow.
		registerView();
		bindListener();
	    fromActivity = this.getIntent().getStringExtra("fromActivity");
		// Bundle.getInt returns 0 when "friend_id" is absent, so the queries would then ask for id
		// 0.
		friend_id = (Integer) getIntent().getExtras().getInt("friend_id");
		remarkName = (String)getIntent().getExtras().getString("remarkname");
		// First load: the full-page loader is used instead of the progress dialog.
		getAllData(true);
	}

	/**
	 * 初始化页面
	 */
	private void registerView() {
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title_right_ll = (LinearLayout) findViewById(R.id.title_right_ll);
		friend_center_rl = (RelativeLayout) findViewById(R.id.friend_center_rl);
		friend_center_bg_iv = (ImageView) findViewById(R.id.friend_center_bg_iv);
		friend_center_photo_iv = (ImageView) findViewById(R.id.friend_center_photo_iv);
		friend_name_tv = (TextView) findViewById(R.id.friend_name_tv);
		friend_sex_tv = (ImageView) findViewById(R.id.friend_sex_tv);
		friend_center_friend_age_tv = (TextView) findViewById(R.id.friend_center_friend_age_tv);
		friend_center_friend_city_tv = (TextView) findViewById(R.id.friend_center_friend_city_tv);
		friend_center_friend_counties_tv = (TextView) findViewById(R.id.friend_center_friend_counties_tv);
		friend_center_Sign_tv = (TextView) findViewById(R.id.friend_center_Sign_tv);
		activity_friend_center_add_friend = (ImageView) findViewById(R.id.activity_friend_center_add_friend);
		friend_no_relation_page = (RelativeLayout) findViewById(R.id.friend_no_relation_page);
		friend_no_relation_page_nolook = (RelativeLayout) findViewById(R.id.friend_no_relation_page_nolook);
		friend_no_relation_page_nodata = (RelativeLayout) findViewById(R.id.friend_no_relation_page_nodata);
		loadStateView = (LoadStateView) findViewById(R.id.loadStateView);
		
		//好友的个人信息
		friend_expatiation_info_ll = (LinearLayout) findViewById(R.id.friend_expatiation_info_ll);
		friend_mood_ll = (RelativeLayout) findViewById(R.id.friend_mood_ll);
		friend_mood_hint_tv = (TextView) findViewById(R.id.friend_mood_hint_tv);
		friend_mood_num_tv = (TextView) findViewById(R.id.friend_mood_num_tv);
		friend_post_info_ll = (RelativeLayout) findViewById(R.id.friend_post_info_ll);
		friend_post_hint_tv = (TextView) findViewById(R.id.friend_post_hint_tv);
		friend_post_num_tv = (TextView) findViewById(R.id.friend_post_num_tv);
		friend_collect_info_ll = (RelativeLayout) findViewById(R.id.friend_collect_info_ll);
		friend_collect_num_hint = (TextView) findViewById(R.id.friend_collect_num_hint);
		friend_collect_num_tv = (TextView) findViewById(R.id.friend_collect_num_tv);
		friend_visitor_info_ll = (RelativeLayout) findViewById(R.id.friend_visitor_info_ll);
		friend_visitor_num_tv = (TextView) findViewById(R.id.friend_visitor_num_tv);
		friend_center_relation_hint_ll = (RelativeLayout) findViewById(R.id.friend_center_relation_hint_ll);
		friend_whether_attention_bt = (LinearLayout) findViewById(R.id.friend_whether_attention_bt);
		friend_whether_attention_tv = (TextView) findViewById(R.id.friend_whether_attention_tv);
		friend_whether_attention_im = (ImageView) findViewById(R.id.friend_whether_attention_im);
		friend_whether_friend_bt = (LinearLayout) findViewById(R.id.friend_whether_friend_bt);
		
		//好友动态信息
        myScrollview=(LeapScrollView) findViewById(R.id.activity_friend_center_data_scroll);
	    friend_center_dynamic_list = (MeasuredListView) findViewById(R.id.friend_center_dynamic_list);
		friend_center_loadmore = (TextView) findViewById(R.id.friend_center_loadmore);
		
		//初始化页面
		setPageShow();
	}
	
	/**
	 * 设置页面数据显示
	 */
	private void setPageShow(){
		// Puts the page in its pre-data state: generic title, no right-hand button, hidden panels.
		// It also prepares the dialog and the comment popup so later steps can assume both exist.
		title_tv.setVisibility(View.VISIBLE);
		title_left_ll.setVisibility(View.VISIBLE);
		title_right_ll.setVisibility(View.GONE);
		title_tv.setText("好友空间");
	    title_tv.setTextSize(18);
	    friend_no_relation_page.setVisibility(View.GONE);
	    friend_expatiation_info_ll.setVisibility(View.GONE);
		setMyDialog();
	    initializeReplayView();
	}
	
	/**
	 * 初始化回复显示界面
	 */
	private void initializeReplayView(){
		// The popup is created non-focusable; initPopuWindow makes it focusable each time it is
		// shown so the EditText can take typing.
		popupWindowView = getLayoutInflater().inflate(R.layout.custom_facerelativelayout, null);
		selectPopupWindow = new PopupWindow(popupWindowView,
				    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				    false);
		selectPopupWindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
      
		faceRelativeLayout= (FaceRelativeLayout) popupWindowView.findViewById(R.id.FaceRelativeLayout);
		faceRelativeLayout.clearEditTextHint();
		// The send button is relabelled and recoloured; the layout's mode calls set it to text
		// input with the image panel at the bottom.
		faceRelativeLayout.setSendBtnTextAndColor("确定", getResources().getColor(R.color.public_white));
		faceRelativeLayout.setMode(FaceRelativeLayout.Mode.TEXT);
		faceRelativeLayout.setImageMode(FaceRelativeLayout.ImageMode.BOTTOM);
		// btn_send and et_sendmessage are fields shared with the send listener, the reply handlers
		// and MyclickSpan, which clear the text and rewrite the hint.
		btn_send = (Button) popupWindowView.findViewById(R.id.btn_send);
		et_sendmessage = (EditText) popupWindowView.findViewById(R.id.et_sendmessage);
	}
	
	/**
	 * 查询到结果，通过线程显示数据
	 */
	private void setDataShowByThread() {
		// Runs on the main thread from getFriendInfoHandler, only after friend_member came back
		// non-null with a positive memId.
		title_tv.setVisibility(View.VISIBLE);
	    // Title priority: remark name, then nickname, then user name, then the default; for
	    // example, with no remark and nickname X the title becomes "X的空间".
	    if(!StringUtil.isNull(remarkName)){
	    	title_tv.setText(remarkName+"的空间");
	    }else{
	    	if(!StringUtil.isNull(friend_member.getNickName())){
	    		title_tv.setText(friend_member.getNickName()+"的空间");
	    	}else if(!StringUtil.isNull(friend_member.getUserName())){
	    		title_tv.setText(friend_member.getUserName()+"的空间");
	    	}else{
	    		title_tv.setText("好友空间");
	    	}
	    }
	    	
		friend_mood_num_tv.setText(friend_member.getMoodNum());
		friend_post_num_tv.setText(friend_member.getPostsNum());
		friend_collect_num_tv.setText(friend_member.getCollectNum());
		friend_visitor_num_tv.setText(friend_member.getVisitorsNum());
		
		// The relation hint keeps its space but is hidden, and the detail bar stays hidden,
		// whatever the relationship.
		friend_center_relation_hint_ll.setVisibility(View.INVISIBLE);
		
		friend_expatiation_info_ll.setVisibility(View.GONE);
	    
		// Any relationship other than "friend" removes the touch listeners installed by
		// bindListener from these three tiles and greys their texts, so they can no longer open
		// the friend's lists.
		if (!"friend".equals(friend_member.getRelationShip())) {
			friend_mood_ll.setOnTouchListener(null);
			friend_post_info_ll.setOnTouchListener(null);
			friend_collect_info_ll.setOnTouchListener(null);
			friend_mood_hint_tv.setTextColor(getResources().getColor(R.color.public_half_black));
			friend_mood_num_tv.setTextColor(getResources().getColor(R.color.public_half_black));
			friend_post_hint_tv.setTextColor(getResources().getColor(R.color.public_half_black));
			friend_post_num_tv.setTextColor(getResources().getColor(R.color.public_half_black));
			friend_collect_num_hint.setTextColor(getResources().getColor(R.color.public_half_black));
			friend_collect_num_tv.setTextColor(getResources().getColor(R.color.public_half_black));
		}

		if(StringUtil.isNull(friend_member.getMemberPhoto())){
	    	friend_center_photo_iv.setBackgroundResource(R.drawable.member_photo);
	    }else{
	    	if(StringUtil.isNull(friend_member.getMemberPhoto())){
	    		friend_center_photo_iv.setBackgroundResource(R.drawable.member_photo);
	    	}else{
	    		// The stored photo value is turned into a download URL by ActivityUtil. A view
	    		// whose tag already equals that URL plus ",true" is not queued again; otherwise it
	    		// shows the placeholder and the download is queued under this class's name, which
	    		// onDestroy uses to evict the cached images.
	    		String currentUrl = ActivityUtil.changeImageUrl(friend_context, MemberFriendCenterActivity.class,friend_member.getMemberPhoto());
	                String usedUrl = currentUrl + "," + "true";
	                if (!usedUrl.equals(String.valueOf(friend_center_photo_iv.getTag()))) {
		                friend_center_photo_iv.setImageResource(R.drawable.member_photo);
		    			CommonConstant.downloadImage.addTask(currentUrl, friend_center_photo_iv);
	    	 }
		    CommonConstant.downloadImage.doTask(MemberFriendCenterActivity.class.getName());
	    }
	  }
		
		// Same queue-and-tag scheme as the photo, with the default background as placeholder.
		if(StringUtil.isNull(friend_member.getMemberBackground())){
			friend_center_bg_iv.setBackgroundResource(R.drawable.member_center_bg);	
		}else{
    		String currentUrl = ActivityUtil.changeImageUrl(friend_context, MemberFriendCenterActivity.class,friend_member.getMemberBackground());
                String usedUrl = currentUrl + "," + "true";
                if (!usedUrl.equals(String.valueOf(friend_center_bg_iv.getTag()))) {
       		    friend_center_bg_iv.setImageResource(R.drawable.member_center_bg);
	    			CommonConstant.downloadImage.addTask(currentUrl, friend_center_bg_iv);
    	 }
	    CommonConstant.downloadImage.doTask(MemberFriendCenterActivity.class.getName());
		}
		
		// Name priority matches the title: remark, nickname, user name, then a fixed anonymous
		// label.
		if(!StringUtil.isNull(remarkName)){
			 friend_name_tv.setText(remarkName);
		 }else{
				if(!StringUtil.isNull(friend_member.getNickName())){
					friend_name_tv.setText(friend_member.getNickName());
				}else if(!StringUtil.isNull(friend_member.getUserName())){
					friend_name_tv.setText(friend_member.getUserName());
				}else{
					friend_name_tv.setText("无名氏");
				}
		 }
		
		// Only "boy" and "girl" set a sex icon; any other value leaves the view as the layout
		// defines it.
		if(!StringUtil.isNull(friend_member.getSex())
				&&friend_member.getSex().equals("boy")){
			friend_sex_tv.setBackgroundResource(R.drawable.circle_member_list_boy);
		}else if(!StringUtil.isNull(friend_member.getSex())
				&&friend_member.getSex().equals("girl")){
			friend_sex_tv.setBackgroundResource(R.drawable.circle_member_list_girl);
		}

		if(StringUtil.isNull(friend_member.getSignature())){
			friend_center_Sign_tv.setText("暂无签名");
		}else{
			friend_center_Sign_tv.setText(friend_member.getSignature());
		}
		// Birthday is read as fixed-position year, month and day fields (characters 0-4, 5-7 and
		// 8-10 of a yyyy-MM-dd string; for example "1990-05-12" gives 1990, 5 and 12). A computed
		// age of 0 is shown as 1, and a missing birthday also shows 1.
		if(!StringUtil.isNull(friend_member.getBirthday())){
			int age = DateUtil.fileAge(Integer.parseInt(friend_member.getBirthday().substring(0, 4)),
					                  Integer.parseInt(friend_member.getBirthday().substring(5,7)),
					                  Integer.parseInt(friend_member.getBirthday().substring(8,10)));
			if(age==0){
				age=1;
			}
			friend_center_friend_age_tv.setText(age+"岁");
		}else{
            friend_center_friend_age_tv.setText("1岁"); 
		}
		
		// Location is city, borough and street run together, each skipped when empty; if all three
		// are empty the city view is hidden instead of showing blank text.
		StringBuffer buffer=new StringBuffer();
		if(friend_member!=null&&!StringUtil.isNull(friend_member.getCity())){
			buffer.append(friend_member.getCity());
		}
		if(friend_member!=null&&!StringUtil.isNull(friend_member.getBorough())){
			buffer.append(friend_member.getBorough());
		}
		if(friend_member!=null&&!StringUtil.isNull(friend_member.getStreet())){
			buffer.append(friend_member.getStreet());
		}
		
		
		if(!StringUtil.isNull(buffer.toString())){
			friend_center_friend_city_tv.setText(buffer.toString());
		}else{
			friend_center_friend_city_tv.setVisibility(View.GONE);
		}
		// The separate counties view is hidden in every case; the concatenated location above
		// takes its place.
		friend_center_friend_counties_tv.setVisibility(View.GONE);
	}

	/**
	 * 监听事件
	 */
	private void bindListener() {
		// The touch listeners below act on ACTION_UP and return true, so they consume the whole
		// gesture and also stand in for click handling.
		title_left_ll.setOnClickListener(title_left_ll_listener);
		title_right_ll.setOnClickListener(title_right_ll_listener);
		
		friend_whether_attention_bt.setOnTouchListener(friend_whether_attention_bt_touch);
		friend_whether_friend_bt.setOnTouchListener(friend_whether_friend_bt_touch);
		
		friend_expatiation_info_ll.setOnTouchListener(friend_expatiation_info_ll_touch);
		friend_mood_ll.setOnTouchListener(friend_mood_ll_touch);
		friend_post_info_ll.setOnTouchListener(friend_post_info_ll_touch);
		friend_collect_info_ll.setOnTouchListener(friend_collect_info_ll_touch);
		friend_visitor_info_ll.setOnTouchListener(friend_visitor_info_ll_touch);
	    activity_friend_center_add_friend.setOnClickListener(activity_friend_center_add_friend_listener);
	    btn_send.setOnClickListener(btn_send_listener);	    
	}

	/**
	 * 查询好友信息及好友动态
	 */
	private void getAllData(boolean isFirst) {
		// Offline checks are done up front, so no thread starts without a network.
		if(ActivityUtil.checkNetWork(friend_context)){   //判断网络是否连接可用
			// First loads use the full-page loader; reloads from refresh or retry paths use the
			// dialog, which is created on demand if missing.
			if(isFirst){  //第一次加载数据  	    	
				if (loadStateView != null) {
    				 loadStateView.startLoad();
    			  }
				 }else{
				if (customProDialog == null) {
					setMyDialog();
				}
				customProDialog.showDialog(1);
			 }
			//查询好友动态信息
			if(isLoadDynamic){
				// The two queries run in parallel and their handlers may arrive in either order.
				// setFriendAdapter only binds once friend_member has an id, so whichever handler
				// arrives second binds the list.
				Thread thread = new Thread(new getFriendDynamicThread());
				thread.start();
			}
			
			//查询好友信息
			Thread thread_frienGet = new Thread(new getFriendInfoThread());
			thread_frienGet.start();
		}else{   //网络不可用的情况
			 // Offline on the first load shows the no-network state with a retry that re-runs
			 // getAllData(true); offline on a reload shows nothing.
			 if(isFirst){
				 if (loadStateView != null) {
					loadStateView.showNoIntent();
					loadStateView.setOnNoIntentRefresh(reload_tv_click_listener);	    					
				 }
			 }
		}
	}

	/**
	 * 加载好友好友动态信息
	 */
	private void loadFriendInfo() {
	// Load-more entry point, called only from the refresh callback's loadMoreData.
	if(ActivityUtil.checkNetWork(friend_context)){   //判断网络是否连接可用    
		// A request is made only while pages remain; for example, currentPage 2 of totalPage 3
		// fetches page 3, while 3 of 3 only shows the no-more toast.
		if(currentPage<totalPage){
			if (customProDialog == null) {
				setMyDialog();
			}
			customProDialog.showDialog(1);
			// Marks the data as changed, so the next pull-down refresh reloads everything.
			isRefresh=true;
			Thread thread = new Thread(new loadMoreDynamicThread());
			thread.start();
		}else{
			ToastUtil.showToast(friend_context, "暂无更多好友动态！", Toast.LENGTH_SHORT);
		}
	}else{
		ToastUtil.showToast(friend_context, getResources().getString(R.string.network_failure), Toast.LENGTH_SHORT);
		
	}
	}
	
	/**
	 * 设置数据显示
	 */
	private void setFriendAdapter(boolean isFirst){
		// Binding waits for a loaded profile. A non-empty list creates the adapter once and later
		// just notifies it, while an empty list detaches the adapter so old rows disappear.
		if (friend_member!=null&&friend_member.getMemId()!=null) {
			if (friendInfoList != null&& friendInfoList.size() > 0) {
				    if (friendAdapter == null) {
						friendAdapter = new ShowFriendAdapter(friend_context,
								friendInfoList);
						friend_center_dynamic_list.setAdapter(friendAdapter);
					}else{
						friendAdapter.notifyDataSetChanged();
					}
			    }else{
			    	friend_center_dynamic_list.setAdapter(null);
			    }
			}

		// After each bind the scroll view is moved to y = 20 rather than 0.
		myScrollview.smoothScrollTo(0, 20);
	}
	
	/**
	 * 
	 * @Title: setMyDialog
	 * @Description: (设置加载条) 
	 */
	private void setMyDialog(){
		// The dialog object is created once, but createDialog and the message are applied on every
		// call.
		if (customProDialog == null) {
			customProDialog = new CustomProDialog(friend_context, R.style.dialog);
		}
        customProDialog.createDialog();
        customProDialog.setMessageContent("数据加载中……");
	}
	
	/**
	 * 二级回复循环
	 */
	public void replayArray(String advisorId,List<MemberBreastAdvisors> memberBreastAdvisorsList,List<MemberBreastAdvisors> mbaList){
		// Depth-first walk that appends each reply whose target id equals advisorId, then
		// immediately its own replies. For example, with 11 replying to 10, 12 to 11 and 13 to 10,
		// calling it for 10 appends 11, 12, 13 in that order. A cycle of reply ids would recurse
		// without end.
		for(int i=0;i<memberBreastAdvisorsList.size();i++){
			 if(String.valueOf(memberBreastAdvisorsList.get(i).getReplayAdvisorId()).equals(advisorId)){
				 mbaList.add(memberBreastAdvisorsList.get(i));
				 replayArray(String.valueOf(memberBreastAdvisorsList.get(i).getId()),memberBreastAdvisorsList,mbaList);
			 }
		}
	}
	
	/**
	 * 获取好友心情中的回复数据
	 * @param InfoList
	 * @return
	 */
	private List<Map<String, Object>> SortBreastAdvisors(List<Map<String, Object>> InfoList){
		 // For each mood row ("edit_breast"), rebuilds advisorsList in thread order. Roots are the
		 // entries whose reply target, as a string, StringUtil.isNull accepts; each root is
		 // followed by its reply chain via replayArray. Entries not reachable from a root are left
		 // out. Every row must carry a "flag" value because equals is called on it. The input list
		 // is modified and returned.
		 List<MemberBreastAdvisors> memberBreastAdvisorsList = null;
		if(InfoList!=null&&InfoList.size()>0){
			 for(int i=0;i<InfoList.size();i++){
				if(InfoList.get(i).get("flag").equals("edit_breast")&&InfoList.get(i).get("advisorsList")!=null
						&&((List<MemberBreastAdvisors>)InfoList.get(i).get("advisorsList")).size()>0){
					memberBreastAdvisorsList = (List<MemberBreastAdvisors>)InfoList.get(i).get("advisorsList");
					List<MemberBreastAdvisors> mbaList = new ArrayList<MemberBreastAdvisors>();
					for(int j=0;j<memberBreastAdvisorsList.size();j++){
						 if(StringUtil.isNull(String.valueOf(memberBreastAdvisorsList.get(j).getReplayAdvisorId()))){
							 mbaList.add(memberBreastAdvisorsList.get(j));
							 replayArray(String.valueOf(memberBreastAdvisorsList.get(j).getId()),memberBreastAdvisorsList,mbaList);
						 }
					}
				    InfoList.get(i).put("advisorsList", mbaList);
				   }
			   }
			return InfoList;
			  }else{
			   return InfoList;
		     } 
		 }
	
	/**
	 * 获取好友回复数组
	 * @param advisorsList
	 * @return
	 */
	private List<MemberBreastAdvisors> SortBreastReplay(List<MemberBreastAdvisors> advisorsList){
		// Rebuilds a reply list in thread order after a local reply is added. Roots here are
		// entries typed "advisor", which includes new top-level comments added by
		// ReplayFriendMoodHandle. For example [A(advisor), B(reply to A), C(advisor)] gives A, B,
		// C.
		List<MemberBreastAdvisors> advisorsList1 = new ArrayList<MemberBreastAdvisors>();
		if(advisorsList!=null&&advisorsList.size()>0){
			for(int j=0;j<advisorsList.size();j++){
				if("advisor".equals(advisorsList.get(j).getAdvisorType())){
					advisorsList1.add(advisorsList.get(j));
					replayArray(String.valueOf(advisorsList.get(j).getId()),advisorsList,advisorsList1);
				 }
			 }
		return advisorsList1;
		}else{
	      return advisorsList1;
		}
	}
	
	/**
	 * Callback installed on the scroll view by refreshCenterData and replaced by each dynamics
	 * result.
	 */
	private LeapScrollView.Refresh refresh;
	/**
	 * 刷新成功后接口回调，刷新界面
	 */
	private void refreshCenterData(final boolean canLoadMore){
		// The Refresh callbacks are attached to the page's LeapScrollView. canLoadMore is
		// false after an "error" result, so pulling up then does nothing.
		refresh= new LeapScrollView.Refresh() {
			@Override
			public void refreshData() {
				// A pending isRefresh (after onStop or a load-more) forces a full reload.
				// Otherwise a reload happens only when data is missing: no profile, a profile
				// without id or user name, or no page list.
				if(isRefresh){//添加好友备注
					getAllData(false);
					isRefresh=false;
				}else{
					if(friend_member!=null){
						if(friend_member.getMemId()!=null&&friend_member.getUserName()!=null){
							if(pageBean == null || pageBean.getList() == null){
				        		getAllData(false);
				        	}
						}else{
							getAllData(false);
						}
					}else{
							getAllData(false);
				     }
				   }
			}
			@Override
			public void loadMoreData() {
				// Load-more needs a list to append to, so a null list is replaced by an empty one
				// before loadFriendInfo; the first load-more then appends page 2 onto it.
				if(canLoadMore){//上拉刷新
					if(friendInfoList!=null&&friendInfoList.size()>0){
						loadFriendInfo();
					}else{
						friendInfoList=new ArrayList<Map<String,Object>>();
						loadFriendInfo();
				  }
			   }
			}
		};
		myScrollview.setRefresh(refresh);
	}
	
	//点击重试
	private OnClickListener reload_tv_click_listener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Retry from the no-network or error state repeats the first-load path.
			getAllData(true);
		}
	};
	
	//返回
	private OnClickListener title_left_ll_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};
	
	//重新加载好友动态
	private OnClickListener title_right_ll_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Reloads only the dynamics, not the profile, using the full-page loader.
			if(loadStateView != null){
				 loadStateView.startLoad();
			  }
			Thread thread = new Thread(new getFriendDynamicThread());
			thread.start();
		}
	};
	
	private OnTouchListener friend_whether_attention_bt_touch = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction()==MotionEvent.ACTION_UP){
				// Ignored until the profile has loaded, because the unfollow path needs
				// friend_member's attentionId.
				if(friend_member!=null&&friend_member.getMemId()!=null){
					//加关注
					if(!StringUtil.isNull(friend_member.getRelationShip())&&friend_member.getRelationShip().equals("noRelation")){
						 Thread thread = new Thread(new AddAttentionThread());
						 thread.start();
					}else if(!StringUtil.isNull(friend_member.getRelationShip())&&"attention".equals(friend_member.getRelationShip())){
						//取消关注
						Thread thread = new Thread(new CancelAttentionThread());
						thread.start();
					}
				}
			}
			return true;
		}
	};
	
	private OnTouchListener friend_whether_friend_bt_touch = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction()==MotionEvent.ACTION_UP){
			    // Passes the whole profile, possibly null if it has not loaded, as a serializable
			    // inside a nested "bundle" extra; the add-friend icon below does the same.
			    Intent intent = new Intent();
			    intent.setClass(friend_context, MemberAddFriendActivity.class);
			    Bundle bundle = new Bundle();
				bundle.putSerializable("member", friend_member);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			}
			return true;
		}
	};
	
	private OnClickListener activity_friend_center_add_friend_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
		    Intent intent = new Intent();
		    intent.setClass(friend_context, MemberAddFriendActivity.class);
		    Bundle bundle = new Bundle();
			bundle.putSerializable("member", friend_member);
			intent.putExtra("bundle", bundle);
			startActivity(intent);
		}
	};
	

	//跳转到好友资料页面
	private OnTouchListener friend_expatiation_info_ll_touch = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction()==MotionEvent.ACTION_UP){
			    // When this page was opened from the friend data page, going back returns there
			    // instead of stacking another copy of it.
			    if(!StringUtil.isNull(fromActivity)&&
			    		fromActivity.equals(CommonConstant.FRIEND_CENTER_AC_FROM_FRIEND_DATA)){
			    	onBackPressed();
			    }else{
			    	Intent intent=new Intent(friend_context,MemberFriendDataActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("friendId", friend_id);
					intent.putExtras(bundle);
					startActivity(intent);
			     }
			}
			return true;
		}
	};
	
	//跳转到好友心情页面
	private OnTouchListener friend_mood_ll_touch = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction()==MotionEvent.ACTION_UP){
				// Nothing opens before the profile has loaded, because the mood page receives the
				// serialized profile.
				if(friend_member!=null){
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("member", friend_member);
					intent.putExtras(bundle);
					intent.setClass(friend_context, MemberFriendMoodActivity.class);
					startActivity(intent);
				}
			}
			return true;
		}
	};
	
	//跳转到好友帖子页面
	private OnTouchListener friend_post_info_ll_touch = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction()==MotionEvent.ACTION_UP){
				 // Uses the intent's friend_id; memberName is nickname, else user name, and is
				 // omitted when both are empty. The collect tile below follows the same rule.
				 Intent intent = new Intent(friend_context,MemberFriendCardActivity.class);
			     Bundle bundle = new Bundle();
		 	     bundle.putInt("friend_id", friend_id);
		 	    if(friend_member!=null&&!StringUtil.isNull(friend_member.getNickName())){
		 	    	 bundle.putString("memberName", friend_member.getNickName());
		 	    }else if(friend_member!=null&&!StringUtil.isNull(friend_member.getUserName())){
		 	    	 bundle.putString("memberName", friend_member.getUserName());
		 	    }
		 	    intent.putExtras(bundle);
		 	    startActivity(intent);
			}
			return true;
		}
	};
	
	//跳转到好友社团页面
	private OnTouchListener friend_collect_info_ll_touch = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction()==MotionEvent.ACTION_UP){
				    Intent intent = new Intent(friend_context,MemberFriendCommonUsedActivity.class);
				    Bundle bundle = new Bundle();
			 	    bundle.putInt("friend_id", friend_id);
			 	    if(friend_member!=null&&!StringUtil.isNull(friend_member.getNickName())){
			 	    	 bundle.putString("memberName", friend_member.getNickName());
			 	    }else if(friend_member!=null&&!StringUtil.isNull(friend_member.getUserName())){
			 	    	 bundle.putString("memberName", friend_member.getUserName());
			 	    }
			 	    intent.putExtras(bundle);
				 	startActivity(intent);
			}
			return true;
		}
	};
	
	//跳转到好友访客页面
	private OnTouchListener friend_visitor_info_ll_touch = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction()==MotionEvent.ACTION_UP){
                 // Here friend_id comes from the loaded profile and is only put when a nickname or
                 // user name exists; otherwise the visitor page gets an empty bundle.
                 Intent intent = new Intent(friend_context,MemberFriendVisitorActivity.class);
                 Bundle bundle = new Bundle();
                 if(friend_member!=null&&!StringUtil.isNull(friend_member.getNickName())){
		 	    	 bundle.putString("memberName", friend_member.getNickName());
		 	    	 bundle.putInt("friend_id", friend_member.getMemId());
		 	     }else if(friend_member!=null&&!StringUtil.isNull(friend_member.getUserName())){
		 	    	 bundle.putString("memberName", friend_member.getUserName());
		 	    	bundle.putInt("friend_id", friend_member.getMemId());
		 	     }
               intent.putExtras(bundle);
               startActivity(intent);
			}
			return true;
		}
	};
	
	private OnClickListener adapter_friend_mood_member_zan_btn_listener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(ActivityUtil.checkNetWork(friend_context)){//判断网络是否连接可用
				// tag_first holds the row position and tag_second the row view, both set in
				// ShowFriendAdapter.getView. The row's "alreadyGood" value decides between
				// unliking and liking.
				int num = Integer.parseInt(String.valueOf(v.getTag(R.id.tag_first)));
                View view =(View)v.getTag(R.id.tag_second);
                adapter_friend_mood_member_zan_tv = (TextView)view.findViewById(R.id.adapter_friend_mood_member_zan_tv);
				if("true".equals(friendInfoList.get(num).get("alreadyGood"))){
				  Thread thread = new Thread(new CancelMoodClickPraiseThread(num));
				  thread.start();
				}else{
				  Thread thread = new Thread(new MoodClickPraiseThread(num));
				  thread.start();
				}
			}else{
				ToastUtil.showToast(friend_context, getResources().getString(R.string.network_failure), Toast.LENGTH_SHORT);
			}
		}
	};
	
	/**
	 * Row position of the pending like; written by the thread's constructor on the main thread and
	 * read by both the worker and MoodClickPraiseHandle, so a newer tap replaces it.
	 */
	private int  add_praise_id;
	
	//点赞的线程
	private class MoodClickPraiseThread implements Runnable{
		public MoodClickPraiseThread(int position){
            add_praise_id = position;
		}
		@Override
		public void run() {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			if(queryService==null){
				queryService = new MemberFriendsQueryServiceImpl(friend_context);
			}
			MemberBreast memberBreast = new MemberBreast();
			// The row's moodId must parse as an int.
			memberBreast =
			queryService.memberAddMoodPraise(Integer.parseInt(String.valueOf(friendInfoList.get(add_praise_id).get("moodId"))));
			// The returned goodId is stored on the row because a later unlike needs it.
			if(memberBreast.isPraise()){
				friendInfoList.get(add_praise_id).put("goodId", String.valueOf(memberBreast.getGoodId()));
			    bundle.putString("result", "success");
			}else{
				bundle.putString("result", "error");
			}
			msg.setData(bundle);
			MoodClickPraiseHandle.sendMessage(msg);
	   }
	 }
	
	private Handler MoodClickPraiseHandle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String result = bundle.getString("result");
			// On success the row is updated locally instead of re-querying: the label, the liker
			// names, the count and alreadyGood.
			if("success".equals(result)){
				adapter_friend_mood_member_zan_tv.setText("已赞");
				if(!StringUtil.isNull(String.valueOf(friendInfoList.get(add_praise_id).get("praiseMan")))){
					String name = String.valueOf(friendInfoList.get(add_praise_id).get("praiseMan"));
					if(!StringUtil.isNull(CommonConstant.MEMBER_INFO.getNickName())){
						name = name + "," + CommonConstant.MEMBER_INFO.getNickName();
					}else if(!StringUtil.isNull(CommonConstant.MEMBER_INFO.getUserName())){
						name = name + "," + CommonConstant.MEMBER_INFO.getUserName();
					}else{
						name = name + "," + "无名氏";
					}
					
					// The current user's name is appended and at most three names are kept. For
					// example "A,B,C" plus own name D becomes "A,B,C,D", which has four parts, so
					// the second to fourth are kept: "B,C,D".
					String[] str = name.split(",");
					if(str.length>3){
						name = str[1]+","+str[2]+","+str[3];
						friendInfoList.get(add_praise_id).put("praiseMan", name);
					}else if(str.length==3){
						name = str[0]+","+str[1]+","+str[2];
						friendInfoList.get(add_praise_id).put("praiseMan", name);
					}else if(str.length==2){
						name = str[0]+","+str[1];
						friendInfoList.get(add_praise_id).put("praiseMan", name);
					}else{
						friendInfoList.get(add_praise_id).put("praiseMan", name);
					}
				}else{
					if(!StringUtil.isNull(CommonConstant.MEMBER_INFO.getNickName())){
						friendInfoList.get(add_praise_id).put("praiseMan", CommonConstant.MEMBER_INFO.getNickName());
					}else if(!StringUtil.isNull(CommonConstant.MEMBER_INFO.getUserName())){
						friendInfoList.get(add_praise_id).put("praiseMan", CommonConstant.MEMBER_INFO.getUserName());
					}else{
						friendInfoList.get(add_praise_id).put("praiseMan", "无名氏");
					}
				}
				// Counts above zero are incremented ("4" becomes "5"); an empty or zero count
				// becomes "1".
				if(!StringUtil.isNull(String.valueOf(friendInfoList.get(add_praise_id).get("goodCount")))&&
					Integer.parseInt(String.valueOf(friendInfoList.get(add_praise_id).get("goodCount")))>0){
					friendInfoList.get(add_praise_id).put("goodCount", String.valueOf(Integer.parseInt(String.valueOf(friendInfoList.get(add_praise_id).get("goodCount")))+1));
				}else{
					friendInfoList.get(add_praise_id).put("goodCount", "1");
				}
				friendInfoList.get(add_praise_id).put("alreadyGood", "true");
				// Notifying the outer adapter rebinds every row from friendInfoList, which also
				// refreshes the like icon colours.
				if(friendAdapter == null){
					friendAdapter = new ShowFriendAdapter(friend_context,friendInfoList);
					friend_center_dynamic_list.setAdapter(friendAdapter);
				}else {
					friendAdapter.notifyDataSetChanged();
				}
			}else{
				ToastUtil.showToast(friend_context, "点赞失败啦，可以尝试重试哦！", Toast.LENGTH_SHORT);
			}
			// Stops both indicators in every outcome; the dialog's dismiss call is made even when
			// no dialog was shown.
			if (loadStateView != null) {
   				 loadStateView.stopLoad();
   			  }
			  if (customProDialog != null) {
			      customProDialog.dismissDialog(true);
		      }
		 }
	};
	
	private int cancel_praise_id;
	//取消点赞的线程
	private class CancelMoodClickPraiseThread implements Runnable{
		public CancelMoodClickPraiseThread(int position){
			// Row position of the pending unlike, shared the same way as add_praise_id.
			cancel_praise_id = position;
		}
		@Override
		public void run() {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			MemberBreast memberBreast = new MemberBreast();
			if(queryService==null){
				queryService = new MemberFriendsQueryServiceImpl(friend_context);
			}
			// Both the stored goodId and moodId must parse as ints, so the row must have gone
			// through a successful like or carry a goodId from the server.
			memberBreast = 
			queryService.memberCancleMoodPraise(Integer.parseInt(String.valueOf(friendInfoList.get(cancel_praise_id).get("goodId"))),
					Integer.parseInt(String.valueOf(friendInfoList.get(cancel_praise_id).get("moodId"))));
			// Success here means the service reports the mood as no longer liked.
			if(!memberBreast.isPraise()){
				friendInfoList.get(cancel_praise_id).put("goodId", String.valueOf(memberBreast.getGoodId()));
			    bundle.putString("result", "success");
			}else{
				bundle.putString("result", "error");
			}
			msg.setData(bundle);
			CancelMoodClickPraiseHandle.sendMessage(msg);
	   }
	 }
	
	private Handler CancelMoodClickPraiseHandle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String result = bundle.getString("result");
			if("success".equals(result)){
				adapter_friend_mood_member_zan_tv.setText("赞");
				// Removes the current user's nickname, or user name when there is no nickname,
				// from the liker list and rejoins the rest. For example "A,Me,B" with own name Me
				// gives "A,B"; "Me" alone gives an empty string.
				if(!StringUtil.isNull(String.valueOf(friendInfoList.get(cancel_praise_id).get("praiseMan")))){
					String name = String.valueOf(friendInfoList.get(cancel_praise_id).get("praiseMan"));
					String[] str = name.split(",");
					String result1 = null; 
					List<String> str1 = new ArrayList<String>();
					if(str!=null&&str.length>0){
						for(int i=0;i<str.length;i++){
							if(!StringUtil.isNull(CommonConstant.MEMBER_INFO.getNickName())){
								if(str[i].equals(CommonConstant.MEMBER_INFO.getNickName())){
    								str[i]="";
    							}
							}else if(!StringUtil.isNull(CommonConstant.MEMBER_INFO.getUserName())){
								if(str[i].equals(CommonConstant.MEMBER_INFO.getUserName())){
    								str[i]="";
    							}
							}
							str1.add(str[i]);
					     }
					  }

					if(str1!=null&&str1.size()>0){
						for(int j=0;j<str1.size();j++){
							if(!StringUtil.isNull(str1.get(j))){
								if(!StringUtil.isNull(result1)){
									result1 = result1 + "," + str1.get(j);
								}else{
									result1 = str1.get(j);
								}
							}
						}
					  }
                 
                    // Drops a single trailing comma from the rejoined names.
                    if(!StringUtil.isNull(result1)&&result1.substring(result1.length()-1,result1.length()).equals(",")){
                    	result1 = result1.substring(0,result1.length()-1);
                    }
                    if(!StringUtil.isNull(result1)){
					   friendInfoList.get(cancel_praise_id).put("praiseMan", result1);
					}else{
						friendInfoList.get(cancel_praise_id).put("praiseMan", "");
					}
				}else{
					friendInfoList.get(cancel_praise_id).put("praiseMan", "");
				}
				
				// The count is decremented only while above zero ("1" becomes "0"), so it never
				// goes negative.
				if(!StringUtil.isNull(String.valueOf(friendInfoList.get(cancel_praise_id).get("goodCount")))&&
						Integer.parseInt(String.valueOf(friendInfoList.get(cancel_praise_id).get("goodCount")))>0){
					friendInfoList.get(cancel_praise_id).put("goodCount", String.valueOf(Integer.parseInt(String.valueOf(friendInfoList.get(cancel_praise_id).get("goodCount")))-1));
				}
				friendInfoList.get(cancel_praise_id).put("alreadyGood", "false");
				if(friendAdapter == null){
					friendAdapter = new ShowFriendAdapter(friend_context,friendInfoList);
					friend_center_dynamic_list.setAdapter(friendAdapter);
				}else {
					friendAdapter.notifyDataSetChanged();
				}
			}else{
				ToastUtil.showToast(friend_context, "取消点赞失败啦，可以尝试重试哦！", Toast.LENGTH_SHORT);
			}
			if (loadStateView != null) {
   				 loadStateView.stopLoad();
   			  }
			  if (customProDialog != null) {
			      customProDialog.dismissDialog(true);
		      }
		}  
	};
	
	
	private OnClickListener adapter_friend_mood_member_commont_btn_listener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Starts a top-level comment on the tapped mood. num holds the row, and initPopuWindow
			// is called with 0 and 0, so friendDynamicPosition and replayPosition are reset. The
			// hint uses the friend's name, falling back to the anonymous label.
			flagMessage = "mood";
			num = Integer.parseInt(String.valueOf(v.getTag()));
			if(friend_member!=null&&!StringUtil.isNull(friend_member.getNickName())){
				initPopuWindow(friend_member.getNickName(),0,0);
			}else if(friend_member!=null&&!StringUtil.isNull(friend_member.getUserName())){
				initPopuWindow(friend_member.getUserName(),0,0);
			}else{
				initPopuWindow("无名氏",0,0);
			}
		}
	};
	
	/**
	 * Row of the mood receiving a top-level comment; also read by ReplayFriendMoodHandle to find
	 * where to add the comment.
	 */
	private int  num;
	private Button  btn_send;
	private EditText  et_sendmessage;
	/**
	 * Text captured on the main thread before a send thread starts; the worker sends it and the
	 * handler copies it into the new local comment.
	 */
	private String  commentMessage = null;
	/**
	 * "mood" for a top-level comment or "replay" for a threaded reply; the send listener branches
	 * on it.
	 */
	private String  flagMessage = null;
	
	private OnClickListener btn_send_listener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(ActivityUtil.checkNetWork(friend_context)){//判断网络是否连接可用
				commentMessage = et_sendmessage.getText().toString();
				// Empty text and text that is only whitespace both stop the send with a toast.
				if(!StringUtil.isNull(commentMessage)&&!TextUtils.isEmpty(commentMessage.trim())){
					if (customProDialog == null) {
						setMyDialog();
					}
					customProDialog.showDialog(1);
					if("mood".equals(flagMessage)){
					  Thread thread = new Thread(new ReplayFriendMoodThread(Integer.parseInt(String.valueOf(friendInfoList.get(num).get("moodId")))));
				      thread.start();
					}else{
					  // Reply target: the comment at replayPosition in the row at
					  // friendDynamicPosition, as stored by initPopuWindow when a reply line was
					  // tapped.
					  Member replyMember = new Member();
					  List<MemberBreastAdvisors> memberBreastAdvisorsList = (List<MemberBreastAdvisors>) friendInfoList.get(friendDynamicPosition).get("advisorsList");
					  replyMember.setMemId(memberBreastAdvisorsList.get(replayPosition).getMemberId());
					  replyMember.setNickName(memberBreastAdvisorsList.get(replayPosition).getMemberNickName());
					  replyMember.setUserName(memberBreastAdvisorsList.get(replayPosition).getMemberUserName());
					  List<MemberBreastAdvisors> mdaList1 = (List<MemberBreastAdvisors>) friendInfoList.get(friendDynamicPosition).get("advisorsList");
					  Thread thread_replayFriend = new Thread(new ReplayFriendMoodReplayThread(replyMember,Integer.parseInt(String.valueOf(friendInfoList.get(friendDynamicPosition).get("moodId")))));
					  thread_replayFriend.start();
					 }
					// The input is cleared right away, while commentMessage keeps the text for the
					// worker and handler.
					et_sendmessage.setText("");
					if(selectPopupWindow != null || selectPopupWindow.isShowing()) {
						selectPopupWindow.dismiss();
					}
				}else{
					ToastUtil.showToast(friend_context, "回复内容不能为空哦！", Toast.LENGTH_SHORT);
				}
			}else{
				ToastUtil.showToast(friend_context, getResources().getString(R.string.network_failure), Toast.LENGTH_SHORT);
			}
	    }
	};
	
	/**
	 * Comment returned by ReplayFriendMoodThread on a worker; ReplayFriendMoodHandle fills in the
	 * local fields before showing it.
	 */
	private MemberBreastAdvisors  advisors = null;
	private Handler ReplayFriendMoodHandle = new Handler(){
	@Override
	public void handleMessage(Message msg) {
		Bundle bundle = msg.getData();
		String result = bundle.getString("result");
		if("success".equals(result)){
			// The local copy is completed from the current user and this row, with the current
			// time and type "advisor", so SortBreastReplay treats it as a thread root later.
			advisors.setBreastId(Integer.parseInt(String.valueOf(friendInfoList.get(num).get("moodId"))));
			advisors.setMemberId(CommonConstant.MEMBER_INFO.getMemId());
			advisors.setMemberNickName(CommonConstant.MEMBER_INFO.getNickName());//昵称
			advisors.setMemberUserName(CommonConstant.MEMBER_INFO.getUserName());  //用户名
			advisors.setAddTime(DateUtil.ToStringTime(1, new Date()));
			advisors.setContent(commentMessage);
			advisors.setAdvisorType("advisor");//设置好回复记录类型
			
			List<MemberBreastAdvisors> replayList = (List<MemberBreastAdvisors>)friendInfoList.get(num).get("advisorsList");
			// Appends to the row's existing reply list, or creates and stores a new list when the
			// row had none.
			if(replayList!=null&&replayList.size()>0){
				replayList.add(advisors);
			}else{
				replayList = new ArrayList<MemberBreastAdvisors>();
				replayList.add(advisors);
				friendInfoList.get(num).put("advisorsList", replayList);
			}
			
			// The reply list inside the row view is rebound directly instead of notifying the
			// outer adapter; the row is taken with getChildAt(num).
			adapter = new ShowFriendMoodAdapter(friend_context, num, replayList);
			ListView friendMoodReplayAdapter = (ListView)friend_center_dynamic_list.getChildAt(num).findViewById(R.id.adapter_friend_mood_member_replaylv);
			if(friendMoodReplayAdapter!=null){
				friend_center_dynamic_list.getChildAt(num).findViewById(R.id.adapter_friend_mood_rings_ll).setVisibility(View.VISIBLE);
				friendMoodReplayAdapter.setAdapter(adapter);
			}else{
				Log.e("replayAdapter", "adapter_friend_mood_member_replaylv adapter is null");
			}
			// The hint is reset to the last reply target name.
			et_sendmessage.setHint("回复"+replayName);
		}else{
			if (ActivityUtil.checkNetWork(friend_context)) { // 判断网络,如果网络可用
				ToastUtil.showToast(friend_context, "回复失败！", Toast.LENGTH_SHORT);
			} else {
				ToastUtil.showToast(friend_context, getResources().getString(R.string.network_failure), Toast.LENGTH_SHORT);
			}
		}
		// Cleanup runs for both success and error: the popup closes and both indicators stop.
		if(selectPopupWindow!=null&&selectPopupWindow.isShowing()){
			 selectPopupWindow.dismiss();
		}
		
		if(customProDialog!=null){
			  customProDialog.dismissDialog(true);	
		}
	   if (loadStateView != null) {
			  loadStateView.stopLoad();
		  }
		  if (customProDialog != null) {
			  customProDialog.dismissDialog(true);
	    }
	  }
	};
	
	private class ReplayFriendMoodThread implements Runnable{
        int moodId;
		/**
		 * Holds the mood id to comment on; the text comes from commentMessage.
		 */
		public ReplayFriendMoodThread(int id){
			this.moodId = id;
		}
		
		@Override
		public void run() {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			if(queryService==null){
				queryService = new MemberFriendsQueryServiceImpl(friend_context);
			}
			advisors = queryService.memberAddMoodComment(moodId, commentMessage);
			// Success requires a non-null result flagged by isReplayAdvisor.
			if(advisors!=null&&advisors.isReplayAdvisor()){
			   bundle.putString("result", "success");
			}else{
				bundle.putString("result", "error");
			}
			msg.setData(bundle);
			ReplayFriendMoodHandle.sendMessage(msg);
		}
	}
	
	private OnClickListener adapter_friend_center_mood_item_listener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			  // The tag holds the row position; stale positions beyond the list are ignored.
			  int num = Integer.parseInt(String.valueOf(v.getTag()));
		      Intent intent = new Intent();
			  Bundle bundle = new Bundle();
			if(num<friendInfoList.size()&&friend_member !=null){
				// Opens mood details marked "nomyself", passing the mood id and the friend's
				// profile.
				bundle.putInt("mood_id", Integer.parseInt(String.valueOf(friendInfoList.get(num).get("moodId"))));
				bundle.putInt("member_id", friend_member.getMemId());
                bundle.putSerializable("member", friend_member);
                bundle.putString("relationship", "nomyself");
                intent.setClass(friend_context, MemberMoodDetailsActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
		   }
	    }
	};
	
	
	private OnClickListener adapter_friend_center_card_item_listener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			 int num = Integer.parseInt(String.valueOf(v.getTag()));
		      Intent intent = new Intent();
			  Bundle bundle = new Bundle();
			  SocietyCard societyCard = new SocietyCard();
			 if(num<friendInfoList.size()){
				 // Only the card id is set; the detail page gets a SocietyCard with nothing else
				 // filled in.
				 societyCard.setId(Integer.parseInt(String.valueOf(friendInfoList.get(num).get("cardId"))));
	             bundle.putSerializable("societyCard", societyCard);
	             intent.setClass(friend_context, SocietyCardDetailActivity.class);
	             intent.putExtra("bundle", bundle);
	             startActivity(intent);
			}
		}
	};
	
	private OnClickListener adapter_friend_center_bussiness_item_listener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
		         // The row's joinId and zanTypeId must parse as ints; ActivityUtil picks and opens
		         // the business page from the SocietyJoin.
		         int num = Integer.parseInt(String.valueOf(v.getTag()));
		         if(num<friendInfoList.size()){
		        	 String grade = String.valueOf(friendInfoList.get(num).get("grade"));
		        	 int bussinessId = Integer.parseInt(String.valueOf(friendInfoList.get(num).get("joinId")));
					 String zanType = String.valueOf(friendInfoList.get(num).get("zanType"));
					 int zanTypeId = Integer.parseInt(String.valueOf(friendInfoList.get(num).get("zanTypeId")));
					 SocietyJoin societyJoin = new SocietyJoin();
					 societyJoin.setId(bussinessId);
					 societyJoin.setGrade(grade);
					 societyJoin.setZanType(zanType);
					 societyJoin.setZanTypeId(zanTypeId);
					 ActivityUtil.showBusinessActivity(friend_context, societyJoin);
		           }
		}
	};
	
	private OnClickListener adapter_friend_center_activity_item_listener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			  int num = Integer.parseInt(String.valueOf(v.getTag()));
          if(num<friendInfoList.size()){
		      Intent intent = new Intent();
			  Bundle bundle = new Bundle();
		     
             SocietyInfoActivity societyInfoActivity = new SocietyInfoActivity();
             // Copies the collected activity's fields from the row map into a SocietyInfoActivity
             // for the detail page; activitysId and businessId must parse as ints.
             societyInfoActivity.setId(Integer.parseInt(String.valueOf(friendInfoList.get(num).get("activitysId"))));
             societyInfoActivity.setActivityBackground(String.valueOf(friendInfoList.get(num).get("activitysPhoto")));
             societyInfoActivity.setTitle(String.valueOf(friendInfoList.get(num).get("activitysTitle")));
             societyInfoActivity.setContent(String.valueOf(friendInfoList.get(num).get("activitysContent")));
             societyInfoActivity.setPubTime(String.valueOf(friendInfoList.get(num).get("activitysTime")));
             societyInfoActivity.setSocietyJoinId(Integer.parseInt(String.valueOf(friendInfoList.get(num).get("businessId"))));
             societyInfoActivity.setSocietyInfoTitle(String.valueOf(friendInfoList.get(num).get("businessTitle")));
             societyInfoActivity.setGrade(String.valueOf(friendInfoList.get(num).get("businessGrade")));
             societyInfoActivity.setActivityAddress(String.valueOf(friendInfoList.get(num).get("businessAddress")));
             societyInfoActivity.setBeginTime(String.valueOf(friendInfoList.get(num).get("beginTime")));
             societyInfoActivity.setEndTime(String.valueOf(friendInfoList.get(num).get("endTime")));
             societyInfoActivity.setStartTime(String.valueOf(friendInfoList.get(num).get("startTime")));
             societyInfoActivity.setStopTime(String.valueOf(friendInfoList.get(num).get("stopTime")));
             // The state is whatever DateUtil.compareDate returns for the row's begin and end
             // times; it is stored on the object, not interpreted here.
             String stateInt = DateUtil.compareDate(false,
				     String.valueOf(friendInfoList.get(num).get("beginTime")),
				     String.valueOf(friendInfoList.get(num).get("endTime")),3);
			 societyInfoActivity.setState(stateInt);
             bundle.putSerializable("society_activity", societyInfoActivity);
             bundle.putInt("activityId", societyInfoActivity.getId());
             intent.setClass(friend_context, SocietyDoingsDetailActivity.class);
             intent.putExtras(bundle);
             startActivity(intent);
		     }
		}
	};
	
	//获得好友动态的线程
	private class getFriendDynamicThread implements Runnable{
		@Override
		public void run() {
			Message msg=new Message();
			Bundle bundle = new Bundle();
			if(friendsQueryService == null){
			    friendsQueryService = new MemberFriendsQueryServiceImpl(friend_context);
		    }
		    // Always starts from page 1, which is what makes this a reload rather than a
		    // continuation.
		    currentPage = 1;
		    pageBean=friendsQueryService.queryFriendDynamicById(friend_id, currentPage);
		    // Result codes: a non-empty list is success, a null list is error, and no page is
		    // timeout. A page with an empty but non-null list sets no result, so the handler only
		    // stops the indicators.
		    if(pageBean!=null&&pageBean.getList()!=null&&pageBean.getList().size()>0){
		    	//更新当前页数
		    	currentPage = pageBean.getCurrentPage();
		    	//更新总页数
		    	totalPage = pageBean.getTotalPage();
		    	bundle.putString("result", "success");
		    }else if(pageBean!=null&&pageBean.getList()==null){
		    	bundle.putString("result", "error");
		    }else if(pageBean==null){
	    	    bundle.putString("result", "timeout");
		    }
		    msg.setData(bundle);
		    getFriendDynamicHandle.sendMessage(msg);
		}
	}
	
	private Handler getFriendDynamicHandle = new Handler(){
		
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String result = bundle.getString("result");
				// Indicators are stopped before the result is checked, so every outcome ends the
				// loading state.
				if(loadStateView != null){
					loadStateView.stopLoad();
				}
				if(customProDialog != null){
					customProDialog.dismissDialog(true);
				}
			// On success the no-content panel goes away, the rows are threaded by
			// SortBreastAdvisors and bound, and a refresh callback that allows load-more is
			// installed.
			if("success".equals(result)){
				 	//设置分页显示加载
					if(totalPage>currentPage){
						friend_center_loadmore.setVisibility(View.VISIBLE);
					}else{
						friend_center_loadmore.setVisibility(View.GONE);
					}
					friend_no_relation_page.setVisibility(View.GONE);
					friend_center_rl.setBackgroundColor(getResources().getColor(R.color.comment_bg));
		        // An existing non-empty list is cleared in place so an adapter that already holds
		        // it sees the new rows.
		        if (friendInfoList != null && friendInfoList.size() > 0) {
					friendInfoList.clear();
				}else{
		            friendInfoList = new ArrayList<Map<String, Object>>();
				}
		        friendInfoList.addAll(SortBreastAdvisors(pageBean.getList()));  //好友动态 
		       setFriendAdapter(true);
		       refreshCenterData(true);
			 }else if("error".equals(result)){
			     refreshCenterData(false);
	    		 friend_center_rl.setBackgroundColor(getResources().getColor(R.color.public_white));
	             // An error with zero total rows means the friend has no dynamics (no-data child).
	             // Any other error shows the no-permission child, detaches the list and stops
	             // further dynamics queries through isLoadDynamic.
	             if(pageBean != null && pageBean.getAllRow() != null && pageBean.getAllRow().intValue() == 0){
	     			 friend_no_relation_page.setVisibility(View.VISIBLE);
	     			//没有心情
	     			friend_no_relation_page_nodata.setVisibility(View.VISIBLE);
	     			friend_no_relation_page_nolook.setVisibility(View.GONE);
	     		  }else{
	       			 friend_no_relation_page.setVisibility(View.VISIBLE);
	       			friend_no_relation_page_nodata.setVisibility(View.GONE);
	       			friend_no_relation_page_nolook.setVisibility(View.VISIBLE);
	     			friend_center_dynamic_list.setAdapter(null);
	     			isLoadDynamic=false;
	     		 }
		      }else if("timeout".equals(result)){
		    	 // A timeout still installs a callback that allows load-more and pull-down, so the
		    	 // user can retry.
		    	 refreshCenterData(true);
		    	 friend_center_rl.setBackgroundColor(getResources().getColor(R.color.public_white));
	        	 friend_no_relation_page.setVisibility(View.VISIBLE);
	 			 //没有心情
	 			 friend_no_relation_page_nodata.setVisibility(View.VISIBLE);
	 			 friend_no_relation_page_nolook.setVisibility(View.GONE);
	 			 ToastUtil.showToast(friend_context, "好友动态加载失败，请重试！", Toast.LENGTH_SHORT);
		      }
		}
	};
	
	//查询好友基本信息
	private class getFriendInfoThread implements Runnable{
		@Override
		public void run() {
			Message msg=new Message();
			Bundle bundle = new Bundle();
			if(friendsQueryService == null){
				friendsQueryService = new MemberFriendsQueryServiceImpl(friend_context);
		    }
			// Writes friend_member from the worker; the handler reads it on the main thread after
			// the message arrives.
			friend_member = friendsQueryService.queryFriendInfoById(friend_id);
			// Result codes: a positive id is success, a null id is error, and no member is
			// timeout. A non-null id of zero or less sets no result, so the handler only stops the
			// indicators.
			if(friend_member!=null&&friend_member.getMemId()!=null&&
					friend_member.getMemId()>0){
		    	bundle.putString("result", "success");
		    }else if(friend_member!=null&&friend_member.getMemId()==null){
		    	bundle.putString("result", "error");
		    }else if(friend_member==null){
	    	    bundle.putString("result", "timeout");
		    }
		    msg.setData(bundle);
		    getFriendInfoHandler.sendMessage(msg);
		}
	}
	private Handler getFriendInfoHandler = new Handler(){
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String result = bundle.getString("result");
			// When dynamics are still loading, their handler stops the loader; this handler does
			// it only when no dynamics query was started.
			if(!isLoadDynamic&&loadStateView != null){
				loadStateView.stopLoad();
			}
			// On success, the header is filled and setFriendAdapter is called, which binds the
			// rows if the dynamics arrived first.
			if("success".equals(result)){
				friend_center_dynamic_list.setVisibility(View.VISIBLE);
				setDataShowByThread();
				setFriendAdapter(true);
			}else if("error".equals(result)){
				// On failure, the dynamics list is hidden and the title gets a placeholder. A
				// timeout offers a retry through the error view; error does not.
				friend_center_dynamic_list.setVisibility(View.GONE);
				title_tv.setText("…的空间");
				loadStateView.showNoResult();
			}else if("timeout".equals(result)){
				friend_center_dynamic_list.setVisibility(View.GONE);
				title_tv.setText("…的空间");
				loadStateView.showError();
				loadStateView.setOnLoadErrorRlOnClick(reload_tv_click_listener);
			}
			if(customProDialog != null){
				customProDialog.dismissDialog(true);
			}
		  }
	};
	
	//上拉刷新获得更多动态的线程
	private class loadMoreDynamicThread implements Runnable{
		@Override
		public void run() {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			///尚未请求的页数
			currentPage++;
			// currentPage was advanced just before, so this asks for the next page; for example,
			// page 2 becomes a request for page 3.
			pageBean = friendsQueryService.queryFriendDynamicById(friend_id, currentPage);
			 if(pageBean!=null&&pageBean.getList()!=null&&pageBean.getList().size()>0){
		    	//更新当前页数
		    	currentPage = pageBean.getCurrentPage();
		    	//更新总页数
		    	totalPage = pageBean.getTotalPage();
		    	// New rows are handed to the handler, which adds them on the main thread and then
		    	// refreshes, in setFriendAdapter, the adapter that already holds this list.
		    	msg.obj = SortBreastAdvisors(pageBean.getList());
		    	//表示请求数据成功
		    	bundle.putString("result", "success");
		    }else if(pageBean!=null&&pageBean.getList()==null){
		    	//表示请求数据失败，无下面数据
		    	bundle.putString("result", "error");
		    }else if(pageBean==null){
	    	    bundle.putString("result", "timeout");
		    }
		    msg.setData(bundle);
		    loadMoreDynamicHandle.sendMessage(msg);
		}
	}
	
	private Handler loadMoreDynamicHandle = new Handler(){
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String result = bundle.getString("result");
			if("success".equals(result)){
				friendInfoList.addAll((List<Map<String, Object>>) msg.obj);
				setFriendAdapter(false);
			}else if("error".equals(result)){
				// On error or timeout the page counter steps back (for example 3 back to 2), so
				// the same page is requested again next time.
				currentPage--;
				ToastUtil.showToast(friend_context, "暂无更多好友动态！", Toast.LENGTH_SHORT);
			}else if("timeout".equals(result)){
				currentPage--;
				ToastUtil.showToast(friend_context, "数据请求失败，请重试！", Toast.LENGTH_SHORT);
			}
			
			// Recomputed after every result so the hint matches the corrected page counter.
			if(totalPage > currentPage) {
				friend_center_loadmore.setVisibility(View.VISIBLE);
			} else {
				friend_center_loadmore.setVisibility(View.GONE);
			}
			if (customProDialog != null) {
				customProDialog.dismissDialog(true);
			}
		}
	};
	
	//添加关注的线程
	private class AddAttentionThread implements Runnable {
		@Override
		public void run() {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			if(memberAttentionAddService==null){
				memberAttentionAddService = new MemberAttentionAddServiceImpl();
			}
			// Follows using the current user's id and the intent's friend_id.
			Member attention_add_member = memberAttentionAddService.memberAddAttention(friend_context,CommonConstant.MEMBER_INFO.getMemId(),friend_id);
			// Success needs the relationship "attention" and isAttention true; friend_member is
			// updated on the worker so the next tap unfollows with the new attentionId. Other
			// result combinations set no result.
			if(attention_add_member != null
					&&"attention".equals(attention_add_member.getRelationShip())
					&&attention_add_member.isAttention()){
				friend_member.setRelationShip("attention");
				friend_member.setAttentionId(attention_add_member.getAttentionId());
				bundle.putString("result", "success");   //success表示请求数据成功
			}else if(attention_add_member != null
					 &&attention_add_member.getRelationShip().equals("noRelation")
					 && !attention_add_member.isAttention()){
				bundle.putString("result", "error");   //error表示请求数据失败
			}else if(attention_add_member==null){
				bundle.putString("result", "timeout");
			}
			msg.setData(bundle);
			addAttentionHandler.sendMessage(msg);
		}
	}
	
	
	private Handler addAttentionHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String result = bundle.getString("result");
			// Only success changes the screen; error and timeout results are dropped silently.
			if("success".equals(result)){
				ToastUtil.showToast(friend_context, "好友关注成功！", Toast.LENGTH_SHORT);
				friend_whether_attention_tv.setText("已关注");
				friend_whether_attention_im.setBackgroundResource(R.drawable.activity_member_friend_center_already_attention_im);
			}
		}
	};
	
	//取消关注的线程
	private class CancelAttentionThread implements Runnable {
		@Override
		public void run() {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			if(memberAttentionAddService==null){
				memberAttentionAddService = new MemberAttentionAddServiceImpl();
			}
			// Unfollows by the attentionId from the loaded profile or from a follow done earlier
			// on this page.
			Member cancel_attention_member = memberAttentionAddService.memberCancelAttention(friend_context,friend_member.getAttentionId());
			if(cancel_attention_member != null
					&&cancel_attention_member.getRelationShip().equals("noRelation")
					&& !cancel_attention_member.isAttention()){
				bundle.putString("result", "success");   //success表示请求数据成功
			}else if(cancel_attention_member != null
					 &&cancel_attention_member.getRelationShip().equals("attention")
					 && cancel_attention_member.isAttention()){
				bundle.putString("result", "error");   //error表示请求数据失败
			}else if(cancel_attention_member==null){
				bundle.putString("result", "timeout");
			}
			msg.setData(bundle);
			cancelAttentionHandler.sendMessage(msg);
		}
	}
	
	private Handler cancelAttentionHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String result = bundle.getString("result");
			// The relationship is switched back on the main thread only after success, so further
			// taps keep trying to unfollow until one succeeds.
			if("success".equals(result)){
				ToastUtil.showToast(friend_context, "取消关注成功！", Toast.LENGTH_SHORT);
				friend_member.setRelationShip("noRelation");
				friend_whether_attention_tv.setText("加关注");
				friend_whether_attention_im.setBackgroundResource(R.drawable.activity_member_friend_center_add_attention_im);
			}
		}
	};
	
	/**
	 * @ClassName: ShowFriendAdapter
	 * @Description: (查看好友心情信息等) 
	 */
	private class ShowFriendAdapter extends BaseAdapter{
		/**
		 * Adapter for the dynamics list; friendTrendList is the activity's friendInfoList, and row
		 * changes are made there and announced with notifyDataSetChanged.
		 */
		private List<Map<String, Object>> friendTrendList = null;
		private Context mContext;
		private LayoutInflater inflater;
		
		public ShowFriendAdapter(Context context,
				List<Map<String, Object>> list) {
			super();
			this.mContext = context;
			this.friendTrendList = list;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {			
			// A null or empty list both report zero rows.
			return (friendTrendList != null && friendTrendList.size() > 0) ? friendTrendList.size() : 0;
		}
		
		@Override
		public int getItemViewType(int position) {
			// Maps the row's flag to a view type: "edit_breast" gives mood (3); "edit_posts" and
			// "collection_posts" give post (0); "collection_activity" gives activity (2);
			// "collection_business" gives business (1). Any other flag gives 4, which reaches the
			// default branch in getView.
			return friendTrendList.get(position).get("flag").equals("edit_breast") ?
					TYPE_MOOD :
						(!friendTrendList.get(position).get("flag").equals("edit_posts") 
						&& !friendTrendList.get(position).get("flag").equals("collection_posts")) ?
								(friendTrendList.get(position).get("flag").equals("collection_activity") ?  
										TYPE_ACTIVITY : 
											(friendTrendList.get(position).get("flag").equals("collection_business") ? 
													TYPE_BUSSINESS : 4)) : TYPE_POST;
		}	
		
		@Override
		public int getViewTypeCount() {
			return 4;
		}

		@Override
		public Object getItem(int position) {
			return (friendTrendList != null && friendTrendList.size() > 0) ? friendTrendList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return (friendTrendList != null && friendTrendList.size() > 0) ? position : 0;
		}

		@Override
		public View getView(final int position, View contentView,
				ViewGroup parentView) {
			
			FriendMood  friendMood = null;
			FriendPost  friendPost = null;
			FriendCollectShop  friendBusiness = null;
			FriendCollectExercise  friendActivity = null;
			// The view type decides both which layout is inflated and which holder is read back
			// from a recycled view's tag; the list only recycles views of the same type.
			int type = getItemViewType(position);
			
			if (contentView == null) {
				switch(type){
				case TYPE_POST:
					contentView = inflater.inflate(R.layout.adapter_friend_center_post, parentView, false);
					friendPost = new FriendPost(contentView);
					contentView.setTag(friendPost);
					break;
				case TYPE_BUSSINESS:
					contentView = inflater.inflate(R.layout.adapter_friend_center_business, parentView, false);
					friendBusiness = new FriendCollectShop(contentView);
					contentView.setTag(friendBusiness);
					break;
				case TYPE_ACTIVITY:
					contentView = inflater.inflate(R.layout.adapter_friend_center_activitys, parentView, false);
					friendActivity = new FriendCollectExercise(contentView);
					contentView.setTag(friendActivity);
					break;
				case TYPE_MOOD:
					contentView = inflater.inflate(R.layout.adapter_friend_center_mood, parentView, false);
					friendMood = new FriendMood(contentView);
					contentView.setTag(friendMood);
					break;
				}
			} else {
				// 有contentView缓存，直接拿来用
				switch(type){
				case TYPE_POST:
					friendPost = (FriendPost)contentView.getTag();
					break;
				case TYPE_BUSSINESS:
					friendBusiness = (FriendCollectShop)contentView.getTag();
					break;
				case TYPE_ACTIVITY:
					friendActivity = (FriendCollectExercise)contentView.getTag();
					break;
				case TYPE_MOOD:
					friendMood = (FriendMood)contentView.getTag();
					break;
				}
			}
			
			switch(type){
			case TYPE_POST:
				// Times that contain the year character are cut to their first 11 characters;
				// other times are shown as given.
				if(String.valueOf(friendTrendList.get(position).get("lastTime")).contains("年"))
				  friendPost.adapter_friend_member_addmood_time.setText(String.valueOf(friendTrendList.get(position).get("lastTime")).substring(0,11));
				else{
				  friendPost.adapter_friend_member_addmood_time.setText(String.valueOf(friendTrendList.get(position).get("lastTime")));
			    }
			    friendPost.adapter_friend_member_post_title.setText(String.valueOf(friendTrendList.get(position).get("cardTitle")));
			    friendPost.adapter_friend_member_post_content.setText(String.valueOf(friendTrendList.get(position).get("postsContent")));
			    
			    // Counts over 999 are capped as "999+", so 1200 shows "999+", and an empty value
			    // shows "0"; the same rule holds for replies, likes and comment counts below.
			    if(!StringUtil.isNull(String.valueOf(friendTrendList.get(position).get("cardBrowseNum")))){
			    	if(Integer.parseInt(String.valueOf(friendTrendList.get(position).get("cardBrowseNum")))>999){
			    		friendPost.frient_post_browse_num.setText("999+");
			    	}else{
			    		friendPost.frient_post_browse_num.setText(String.valueOf(friendTrendList.get(position).get("cardBrowseNum")));
                     }
			    }else{
			    	friendPost.frient_post_browse_num.setText("0");
			    }
			    
			    if(!StringUtil.isNull(String.valueOf(friendTrendList.get(position).get("cardReplayNum")))){
			    	if(Integer.parseInt(String.valueOf(friendTrendList.get(position).get("cardReplayNum")))>999){
			    		friendPost.frient_post_reply_num.setText("999+");
			    	}else{
			    		friendPost.frient_post_reply_num.setText(String.valueOf(friendTrendList.get(position).get("cardReplayNum")));
                     }
			    }else{
			    	friendPost.frient_post_reply_num.setText("0");
			    }
			    
			    if(!StringUtil.isNull(String.valueOf(friendTrendList.get(position).get("cardPraiseNum")))){
			    	if(Integer.parseInt(String.valueOf(friendTrendList.get(position).get("cardPraiseNum")))>999){
			    		friendPost.frient_post_praise_num.setText("999+");
			    	}else{
			    		friendPost.frient_post_praise_num.setText(String.valueOf(friendTrendList.get(position).get("cardPraiseNum")));
                     }
			    }else{
			    	friendPost.frient_post_praise_num.setText("0");
			    }
			    // The row position is kept in the tag so the shared click listener can find the
			    // row in friendInfoList.
			    friendPost.adapter_friend_center_card_item.setTag(position);
			    friendPost.adapter_friend_center_card_item.setOnClickListener(adapter_friend_center_card_item_listener);
				break;
			case TYPE_BUSSINESS:
				if(String.valueOf(friendTrendList.get(position).get("joinTime")).contains("年"))
				  friendBusiness.adapter_friend_center_addbus_time.setText(String.valueOf(friendTrendList.get(position).get("joinTime")).substring(0,11));
				else{
				  friendBusiness.adapter_friend_center_addbus_time.setText(String.valueOf(friendTrendList.get(position).get("joinTime")));
			    }  
			    friendBusiness.adapter_friend_center_bus_name.setText(String.valueOf(friendTrendList.get(position).get("joinName")));
			    friendBusiness.adapter_friend_center_bus_addr.setText("地址："+String.valueOf(friendTrendList.get(position).get("joinAddress")));
			    friendBusiness.adapter_friend_center_bus_tel.setText("电话："+String.valueOf(friendTrendList.get(position).get("joinPhone")));
				friendBusiness.adapter_friend_center_bussiness_item.setTag(position);
			    friendBusiness.adapter_friend_center_bussiness_item.setOnClickListener(adapter_friend_center_bussiness_item_listener);
				break;
			case TYPE_ACTIVITY:
				String  time = String.valueOf(friendTrendList.get(position).get("lastTime"));
				if(time.contains("年"))
				  friendActivity.adapter_friend_center_add_replay_time.setText(time.substring(0, 11));
				else
				  friendActivity.adapter_friend_center_add_replay_time.setText(time);
			    // Activity images use the same queue-and-tag scheme as the header images. A
			    // recycled view keeps its previous image until the new download lands, since no
			    // placeholder is set here.
			    if(!StringUtil.isNull(String.valueOf(friendTrendList.get(position).get("activitysPhoto")))){
			    	String currentUrl = ActivityUtil.changeImageUrl(mContext, MemberFriendCenterActivity.class,String.valueOf(friendTrendList.get(position).get("activitysPhoto")));
		            String usedUrl = currentUrl + "," + "true";
		            if(!usedUrl.equals(String.valueOf(friendActivity.adapter_friend_center_replay_img.getTag()))) {
		            	CommonConstant.downloadImage.addTask(currentUrl, friendActivity.adapter_friend_center_replay_img);
	    			}
		            CommonConstant.downloadImage.doTask(MemberFriendCenterActivity.class.getName());
		        }
			    friendActivity.adapter_friend_center_replay_content.setText(String.valueOf(friendTrendList.get(position).get("activitysContent")));
				friendActivity.adapter_friend_center_replay_name.setText(String.valueOf(friendTrendList.get(position).get("activitysTitle")));
				friendActivity.adapter_friend_center_activity_item.setTag(position);
				friendActivity.adapter_friend_center_activity_item.setOnClickListener(adapter_friend_center_activity_item_listener);
				break;
			case TYPE_MOOD:
				if(String.valueOf(friendTrendList.get(position).get("lastTime")).contains("年"))
				  friendMood.adapter_friend_member_addmood_time.setText(String.valueOf(friendTrendList.get(position).get("lastTime")).substring(0,11));
				else{
				  friendMood.adapter_friend_member_addmood_time.setText(String.valueOf(friendTrendList.get(position).get("lastTime")));
			    }
				String content = String.valueOf(friendTrendList.get(position).get("moodContent"));
				friendMood.adapter_friend_mood_member_content.setText(content);
                // The row's alreadyGood string decides the like label and both backgrounds, so a
                // like or unlike handler only has to update the row and notify.
                if("true".equals(friendTrendList.get(position).get("alreadyGood"))){
					friendMood.adapter_friend_mood_member_zan_tv.setText("已赞");
					friendMood.adapter_friend_mood_member_zan_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.comment_zan_new_pressdown));
					friendMood.adapter_friend_mood_zan_ll.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_blue_tou_bg_fanxuan));
			    }else{
					friendMood.adapter_friend_mood_member_zan_tv.setText("赞");
					friendMood.adapter_friend_mood_member_zan_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.comment_zan_new_pressup));
					friendMood.adapter_friend_mood_zan_ll.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_blue_tou_bg));
			    }
			    
			    if(!StringUtil.isNull(String.valueOf(friendTrendList.get(position).get("answerCount")))){
				    if(Integer.parseInt(String.valueOf(friendTrendList.get(position).get("answerCount")))>999){
				    	friendMood.adapter_friend_mood_member_commont_tv.setText("999+");
				    }else{
				    	friendMood.adapter_friend_mood_member_commont_tv.setText(String.valueOf(friendTrendList.get(position).get("answerCount")));
				    }
			    }else{
			    	friendMood.adapter_friend_mood_member_commont_tv.setText("0");
			    }
			    
			    // Liker names are shortened to five characters. Shortened names after the first
			    // get an ellipsis; the first does not. For example "Alexander,Bo" shows
			    // "Alexa,Bo", while "Bo,Alexander" shows "Bo,Alexa…".
			    if (!StringUtil.isNull(String.valueOf(friendTrendList.get(position).get("praiseMan")))) {
				    friendMood.adapter_friend_mood_member_zan_praiseman_LL.setVisibility(View.VISIBLE);
				    String[]  praise = (String.valueOf(friendTrendList.get(position).get("praiseMan"))).split(",");
					String temp = null;//存字符串名字的
					for(int i=0;i<praise.length;i++){
						if(praise[i].length()>=5){
							if(!StringUtil.isNull(temp)){
							   temp = temp + "," + praise[i].substring(0, 5)+"…";
							}else{
							   temp = praise[i].substring(0, 5);
							}
						}else{
							if(!StringUtil.isNull(temp)){
						       temp = temp + "," + praise[i];
						    }else{
						       temp = praise[i];
						    }
						}
					}
					friendMood.adapter_friend_mood_member_zan_praiseman_tv.setText(temp);
					friendMood.adapter_friend_mood_member_zan_num_tv.setText(String.valueOf(friendTrendList.get(position).get("goodCount")));
		        }else{
		        	friendMood.adapter_friend_mood_member_zan_praiseman_LL.setVisibility(View.GONE);
		        	friendMood.adapter_friend_mood_member_zan_praiseman_tv.setText("");
		        	friendMood.adapter_friend_mood_member_zan_num_tv.setText("");
		        }
			    
			    // Position and row view go into keyed tags because the like listener needs both:
			    // the row to update and the label to rewrite.
			    friendMood.adapter_friend_mood_zan_ll.setTag(R.id.tag_first, position);
			    friendMood.adapter_friend_mood_zan_ll.setTag(R.id.tag_second, contentView);
			    friendMood.adapter_friend_mood_zan_ll.setOnClickListener(adapter_friend_mood_member_zan_btn_listener);
			    
			    friendMood.adapter_friend_mood_commont_ll.setTag(position);
			    friendMood.adapter_friend_mood_commont_ll.setOnClickListener(adapter_friend_mood_member_commont_btn_listener);
			    
			    // Each mood row gets a new inner reply adapter on every bind; the shared adapter
			    // field then points to the last one created.
			    List<MemberBreastAdvisors> advisorsList = new ArrayList<MemberBreastAdvisors>();
			    advisorsList = (List<MemberBreastAdvisors>)friendTrendList.get(position).get("advisorsList");
			    if(advisorsList!=null&&advisorsList.size()>0){
			    	friendMood.adapter_friend_mood_rings_ll.setVisibility(View.VISIBLE);
			    	adapter = new ShowFriendMoodAdapter(mContext,position, advisorsList);
			    	friendMood.adapter_friend_mood_member_replaylv.setAdapter(adapter);
			    }else{
			    	friendMood.adapter_friend_mood_rings_ll.setVisibility(View.GONE);
			    	friendMood.adapter_friend_mood_member_replaylv.setAdapter(null);
			    }
			    
			    friendMood.adapter_friend_center_mood_item.setTag(position);
			    friendMood.adapter_friend_center_mood_item.setOnClickListener(adapter_friend_center_mood_item_listener);
			    break;
			default:
				break;
			}
			return contentView;
		}
		
		/**
		 * @ClassName: FriendMood
		 */
		class FriendMood{
			/**
			 * View holder for mood rows; besides content and counts it holds the like and comment
			 * areas and the inner reply list.
			 */
			private LinearLayout  adapter_friend_center_mood_item;
			private TextView adapter_friend_member_addmood_time;
			private TextView adapter_friend_mood_member_content;
			private LinearLayout adapter_friend_mood_zan_ll;
			private Button adapter_friend_mood_member_zan_btn;
			private TextView adapter_friend_mood_member_zan_tv;
			private LinearLayout adapter_friend_mood_commont_ll;
			private Button adapter_friend_mood_member_commont_btn;
			private TextView adapter_friend_mood_member_commont_tv;
			private LinearLayout adapter_friend_mood_rings_ll;
			private RelativeLayout adapter_friend_mood_member_zan_praiseman_LL;
			private TextView adapter_friend_mood_member_zan_praiseman_tv;
			private TextView adapter_friend_mood_member_zan_num_tv;
			private MeasuredListView adapter_friend_mood_member_replaylv;
			public FriendMood(View view){
				this.adapter_friend_center_mood_item = (LinearLayout) view.findViewById(R.id.adapter_friend_center_mood_item);
				this.adapter_friend_member_addmood_time = (TextView) view.findViewById(R.id.adapter_friend_mood_member_addmood_time);
				this.adapter_friend_mood_member_content = (TextView) view.findViewById(R.id.adapter_friend_mood_member_content);
				this.adapter_friend_mood_zan_ll = (LinearLayout) view.findViewById(R.id.adapter_friend_mood_zan_ll);
				this.adapter_friend_mood_member_zan_btn = (Button)view.findViewById(R.id.adapter_friend_mood_member_zan_btn);
				this.adapter_friend_mood_member_zan_tv = (TextView)view.findViewById(R.id.adapter_friend_mood_member_zan_tv);
				this.adapter_friend_mood_commont_ll = (LinearLayout) view.findViewById(R.id.adapter_friend_mood_commont_ll);
				this.adapter_friend_mood_member_commont_btn = (Button)view.findViewById(R.id.adapter_friend_mood_member_commont_btn);
				this.adapter_friend_mood_member_commont_tv = (TextView)view.findViewById(R.id.adapter_friend_mood_member_commont_tv);
				this.adapter_friend_mood_rings_ll = (LinearLayout) view.findViewById(R.id.adapter_friend_mood_rings_ll);
				this.adapter_friend_mood_member_zan_praiseman_LL = (RelativeLayout) view.findViewById(R.id.adapter_friend_mood_member_zan_praiseman_LL);
				this.adapter_friend_mood_member_zan_praiseman_tv = (TextView)view.findViewById(R.id.adapter_friend_mood_member_zan_praiseman_tv);
				this.adapter_friend_mood_member_zan_num_tv = (TextView)view.findViewById(R.id.adapter_friend_mood_member_zan_num_tv);
				this.adapter_friend_mood_member_replaylv = (MeasuredListView)view.findViewById(R.id.adapter_friend_mood_member_replaylv);
			}
		}
		
		/**
		 * @ClassName: FriendPost
		 */
		class FriendPost{
			/**
			 * View holder for post rows (own or collected posts).
			 */
			private LinearLayout  adapter_friend_center_card_item;
			private TextView adapter_friend_member_addmood_time;
			private TextView adapter_friend_member_post_title;
			private TextView adapter_friend_member_post_content;
			private TextView frient_post_browse_num;
			private TextView frient_post_reply_num;
			private TextView frient_post_praise_num;
			public FriendPost(View view){
				this.adapter_friend_center_card_item = (LinearLayout) view.findViewById(R.id.adapter_friend_center_card_item);
				this.adapter_friend_member_addmood_time = (TextView) view.findViewById(R.id.adapter_friend_add_friend_mood_time);
				this.adapter_friend_member_post_title = (TextView) view.findViewById(R.id.adapter_friend_member_post_title);
				this.adapter_friend_member_post_content = (TextView) view.findViewById(R.id.adapter_friend_member_post_content);
				this.frient_post_browse_num = (TextView)view.findViewById(R.id.frient_post_browse_num);
				this.frient_post_reply_num = (TextView)view.findViewById(R.id.frient_post_reply_num);
				this.frient_post_praise_num = (TextView) view.findViewById(R.id.frient_post_praise_num);
			}
		}
		
		/**
		 * @ClassName: FriendCollectShop
		 */
		class FriendCollectShop{
			/**
			 * View holder for collected business rows.
			 */
			private LinearLayout  adapter_friend_center_bussiness_item;
			private TextView  adapter_friend_center_addbus_time;
			private TextView  adapter_friend_center_bus_name;
			private TextView  adapter_friend_center_bus_addr;
			private TextView  adapter_friend_center_bus_tel;
			public FriendCollectShop(View view){
				this.adapter_friend_center_bussiness_item = (LinearLayout) view.findViewById(R.id.adapter_friend_center_bussiness_item);
				this.adapter_friend_center_addbus_time = (TextView) view.findViewById(R.id.adapter_friend_center_addbus_time);
				this.adapter_friend_center_bus_name = (TextView) view.findViewById(R.id.adapter_friend_center_bus_name);
				this.adapter_friend_center_bus_addr = (TextView) view.findViewById(R.id.adapter_friend_center_bus_addr);
				this.adapter_friend_center_bus_tel = (TextView) view.findViewById(R.id.adapter_friend_center_bus_tel);
			}
		}
		
		/**
		 * @ClassName: FriendCollectExercise
		 */
		class FriendCollectExercise{
			/**
			 * View holder for collected activity rows, including the image the downloader fills.
			 */
			private LinearLayout  adapter_friend_center_activity_item;
			private TextView  adapter_friend_center_add_replay_time;
			private ImageView  adapter_friend_center_replay_img;
			private TextView adapter_friend_center_replay_name;
			private TextView  adapter_friend_center_replay_content;
			public FriendCollectExercise(View view){
				this.adapter_friend_center_activity_item = (LinearLayout) view.findViewById(R.id.adapter_friend_center_activity_item);
				this.adapter_friend_center_add_replay_time = (TextView) view.findViewById(R.id.adapter_friend_center_add_replay_time);
				this.adapter_friend_center_replay_img = (ImageView) view.findViewById(R.id.adapter_friend_center_replay_img);
				this.adapter_friend_center_replay_name = (TextView) view.findViewById(R.id.adapter_friend_center_replay_name);
				this.adapter_friend_center_replay_content = (TextView) view.findViewById(R.id.adapter_friend_center_replay_content);
			}
		}
	}
	
    //回复界面
	private int  replayMoodId;
	/**
	 * Index of the tapped reply within its mood's reply list; the send listener reads the reply
	 * target from it.
	 */
	private int replayPosition;
	/**
	 * Inner reply adapter most recently built, either by a row bind or by a reply handler.
	 */
	private ShowFriendMoodAdapter  adapter = null;
	/**
	 * Name shown in the input hint; the reply handlers restore the hint from it after a send.
	 */
	private String  replayName = null;
	/**
	 * Sends a threaded reply. The constructor copies its arguments into outer fields, and run also
	 * reads replayMoodId and commentMessage, so all of them must be set before the thread starts.
	 */
	private class ReplayFriendMoodReplayThread implements Runnable{
		public ReplayFriendMoodReplayThread(Member replyMember,int moodId){
			replaymember = replyMember;
			friendMoodId = moodId;
		}
		@Override
		public void run() {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			if(queryService == null){
				queryService = new MemberFriendsQueryServiceImpl(friend_context);
			}
			breastAdvisors = new MemberBreastAdvisors();
			breastAdvisors = queryService.memberAddReplayMoodComment(replaymember, friendMoodId, replayMoodId, commentMessage);
			// Success also needs a non-null id on the returned reply.
			if(breastAdvisors != null && breastAdvisors.isReplayAdvisor() && breastAdvisors.getId()!=null){
				bundle.putString("result", "success");
			}else{
				bundle.putString("result", "error");
			}
			msg.setData(bundle);
			ReplayFriendMoodReplayHandle.sendMessage(msg);
		}
	}
	
	/**
	 * Row of the mood being replied to; set by initPopuWindow (reset to 0 for top-level comments).
	 */
	private int  friendDynamicPosition;
	private int  friendMoodId;
	private Member  replaymember;
	private MemberBreastAdvisors  breastAdvisors;
	private Handler ReplayFriendMoodReplayHandle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String result = bundle.getString("result");
			if("success".equals(result)){
				// Appends the server's reply to the row's list and types it "advisors", so
				// SortBreastReplay places it under its target instead of treating it as a root.
				List<MemberBreastAdvisors> replayList = (List<MemberBreastAdvisors>)friendInfoList.get(friendDynamicPosition).get("advisorsList");
				replayList.add(breastAdvisors);
				breastAdvisors.setAdvisorType("advisors");
				// The row view is found by converting the data position into a child index; for
				// example, row 5 with row 3 first on screen is child 2.
				int  replaynum = friendDynamicPosition-friend_center_dynamic_list.getFirstVisiblePosition();
				ListView friendMoodReplayAdapter = (ListView)friend_center_dynamic_list.getChildAt(replaynum).findViewById(R.id.adapter_friend_mood_member_replaylv);
				friendMoodReplayAdapter.setVisibility(View.VISIBLE);
				// The re-threaded list replaces the row's advisorsList, so later binds and replies
				// see the same order.
				List<MemberBreastAdvisors> sortedList = SortBreastReplay(replayList);
				friendInfoList.get(friendDynamicPosition).put("advisorsList", sortedList);
				adapter = new ShowFriendMoodAdapter(friend_context, friendDynamicPosition, sortedList);
				friendMoodReplayAdapter.setAdapter(adapter);
				et_sendmessage.setHint("回复"+replayName);
			}else{
				if (ActivityUtil.checkNetWork(friend_context)) { // 判断网络,如果网络可用
					ToastUtil.showToast(friend_context, "回复失败！", Toast.LENGTH_SHORT);
				} else {
					ToastUtil.showToast(friend_context, getResources().getString(R.string.network_failure), Toast.LENGTH_SHORT);
				}
			}
			if(selectPopupWindow!=null&&selectPopupWindow.isShowing()){
				 selectPopupWindow.dismiss();
			}
			
			if(customProDialog!=null){
				  customProDialog.dismissDialog(true);	
			}
		   if (loadStateView != null) {
				  loadStateView.stopLoad();
			  }
			  if (customProDialog != null) {
				  customProDialog.dismissDialog(true);
		    }
		}
	};
	
	/**
	 * Inner adapter for one mood's replies. gposition is that mood's row and is passed on to reply
	 * taps and link spans, so a reply goes to the right row.
	 */
	private class ShowFriendMoodAdapter extends BaseAdapter{
		private Context  mContext = null;
		private int   gposition;
		private List<MemberBreastAdvisors> mood_reply;
		public ShowFriendMoodAdapter(Context mContext, int position,List<MemberBreastAdvisors> list) {
		   super();
		   this.mContext = mContext;
		   this.gposition = position;
		   this.mood_reply = list;
		   
		}
		@Override
		public int getCount() {
			return (mood_reply != null && mood_reply.size() > 0) ? mood_reply.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return (mood_reply != null && mood_reply.size() > 0) ? mood_reply.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return (mood_reply != null && mood_reply.size() > 0) ? position : 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder viewHolder;
            
            String username = null;
			
            // Standard holder reuse: inflate once, then read the TextView back from the tag.
            if(view == null){
            	viewHolder = new ViewHolder();
            	view = LayoutInflater.from(mContext).inflate(R.layout.adapter_friend_ring_replay, null);
            	viewHolder.textView = (TextView) view.findViewById(R.id.adapter_friend_ring_replay_tv);
                view.setTag(viewHolder);
            }else{
            	viewHolder = (ViewHolder)view.getTag();
            }
            
	        	
            StringBuilder  actionText = new StringBuilder();
            // Author name priority: nickname, then user name, then the anonymous label.
            if(!StringUtil.isNull(mood_reply.get(position).getMemberNickName())){
            	username = mood_reply.get(position).getMemberNickName();
            }else if(!StringUtil.isNull(mood_reply.get(position).getMemberUserName())){
            	username = mood_reply.get(position).getMemberUserName();
            }else{
            	username = "无名氏";
            }
            SpannableString  replaycontent = FaceConversionUtil.getInstace().getExpressionString(mContext,
            		                         mood_reply.get(position).getContent());
            // A reply (non-null target id) is written as author, the word for reply, then the
            // target name. A top-level comment is just the author. Each part is an anchor whose
            // href (username, text, singstar) later picks the span behaviour.
            if(mood_reply.get(position).getReplayAdvisorId()!=null){
            	actionText.append("<a style=\"text-decoration:none;\" href='username'>"+username+"</a>");
                actionText.append("<a style=\"text-decoration:none;\" href='text'>"+"回复"+"</a>");
              if(!StringUtil.isNull(mood_reply.get(position).getReplyNickName())){
              	  actionText.append("<a style=\text-decoration:none;\" href='singstar'>"+mood_reply.get(position).getReplyNickName()+"</a>");
              }else if(!StringUtil.isNull(mood_reply.get(position).getReplyMemberName())){
              	  actionText.append("<a style=\text-decoration:none;\" href='singstar'>"+mood_reply.get(position).getReplyMemberName()+"</a>");
              }else{
              	  actionText.append("<a style=\text-decoration:none;\" href='singstar'>"+"无名氏"+"</a>");
              }
            }else{
              actionText.append("<a style=\"text-decoration:none;\" href='username'>"+username+"</a>");
            }
            viewHolder.textView.setText(Html.fromHtml(actionText.toString()));
	        viewHolder.textView.setTextColor(getResources().getColor(R.color.activity_member_friend_center_sign_tv_bg));
	        viewHolder.textView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping a line written by someone else starts a threaded reply to it;
					// tapping your own line does nothing.
					if(!String.valueOf(CommonConstant.MEMBER_INFO.getMemId()).equals(String.valueOf(mood_reply.get(position).getMemberId()))){
			        	flagMessage = "replay";
			        	replayMoodId = mood_reply.get(position).getId();
			        	if(!StringUtil.isNull(mood_reply.get(position).getMemberNickName())){
			        		initPopuWindow(mood_reply.get(position).getMemberNickName()+":",gposition,position);
			        	}else if(!StringUtil.isNull(mood_reply.get(position).getMemberUserName())){
			        		initPopuWindow(mood_reply.get(position).getMemberUserName()+":",gposition,position);
			        	}
			        }
				}
			});
	        viewHolder.textView.setMovementMethod(LinkMovementMethod.getInstance());//实现链接的跳转，必须要添加这一句才行
	        
	        CharSequence text = viewHolder.textView.getText();
	        int ends = text.length();
	        // The cast works because setMovementMethod was called just above: a TextView with a
	        // link movement method keeps its text as a Spannable.
	        Spannable spannable = (Spannable) viewHolder.textView.getText();
	        URLSpan[]  urlspan = spannable.getSpans(0, ends, URLSpan.class);//必须要用URLSpan类型,获得字符串的链接
	        SpannableStringBuilder  stylesBuilder = new SpannableStringBuilder(text);
	        // The copy keeps the characters but loses every span, so only the custom spans added
	        // next remain clickable.
	        stylesBuilder.clearSpans();
	        
	        // Each URLSpan from Html.fromHtml is replaced by a MyclickSpan over the same range,
	        // carrying its href so the click can tell author links from target links.
	        for(URLSpan url:urlspan){
	        	  MyclickSpan myURLSpan = new MyclickSpan(mood_reply, url.getURL(),mContext,viewHolder.textView,gposition,position);//自定义的span类
		          stylesBuilder.setSpan(myURLSpan, spannable.getSpanStart(url), spannable.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        }
	        // The text becomes the name links, a full-width colon, then the reply content with
	        // emoji codes turned into images by FaceConversionUtil.
	        viewHolder.textView.setText(stylesBuilder.append("：").append(replaycontent));
            return view;
		}
		   class ViewHolder {
		        TextView textView;
		    }
		}
	
	//申明自定义的span类，重点在于对字符串的操作
    class MyclickSpan extends ClickableSpan{
    	/**
    	 * Clickable span for one part of a reply line; content is the anchor href, and the
    	 * positions locate the reply in replayList.
    	 */
    	private List<MemberBreastAdvisors> replayList = null;
		private String content;
		private Context context;
		private TextView  textview;
		private int gposition;
		private int position;
    	
	    MyclickSpan(List<MemberBreastAdvisors> list,String s,Context context,TextView textview,int gposition,int position){
	    	this.replayList = list;
	    	this.content = s;  
	    	this.context = context;
	    	this.textview = textview;
	    	this.gposition = gposition;
			this.position = position;
	    }
	    //设置整个字符串的风格
	    @Override
		public void updateDrawState(TextPaint   ds){
	    	super.updateDrawState(ds);
	    	ds.setUnderlineText(false);//设置文件没有下划线
	    	// Author and target names share one colour and any other part uses another, with
	    	// underlines turned off for all of them.
	    	if(content.equals("username")){
	    		ds.setColor(getResources().getColor(R.color.activity_member_friend_center_friend_info_tv_bg));
	    	}else if(content.equals("singstar")){
	    		ds.setColor(getResources().getColor(R.color.activity_member_friend_center_friend_info_tv_bg));
	    	}else{
	    	    ds.setColor(getResources().getColor(R.color.activity_member_friend_center_sign_tv_bg));//设置字体颜色    	   
	    	}
	    }
       //点击字时间触发的函数
	    @Override
	    public void onClick(View widget) {
	    	// A name tap first clears the input and closes the popup so it does not also start a
	    	// reply.
	    	textview.setClickable(false);
	    	et_sendmessage.setText("");
			if(selectPopupWindow != null || selectPopupWindow.isShowing()) {
				selectPopupWindow.dismiss();
			}
    	    // An author link opens the friend data page for other members (friendId extra) or the
    	    // member's own data page for the current user (memberId in a bundle).
    	    if(content.equals("username")){
    		   Intent intent = new Intent();
    		   if(!String.valueOf(replayList.get(position).getMemberId()).equals(String.valueOf(CommonConstant.MEMBER_INFO.getMemId()))){
					intent.putExtra("friendId", replayList.get(position).getMemberId());
					intent.setClass(friend_context, MemberFriendDataActivity.class);
					startActivity(intent);
			   }else{
				 Bundle bundle=new Bundle();
			     bundle.putInt("memberId", replayList.get(position).getMemberId());
			     intent.putExtras(bundle);
			     intent.setClass(friend_context, MemberDataActivity.class);
				 startActivity(intent);
			   }
    	    }else if(content.equals("singstar")){
    		  // A target link follows the same rule using the reply target's member id; "text"
    		  // links only clear the input.
    		  Intent intent = new Intent();
    		  if(!String.valueOf(replayList.get(position).getReplyMemberId()).equals(String.valueOf(CommonConstant.MEMBER_INFO.getMemId()))){
					intent.putExtra("friendId", replayList.get(position).getReplyMemberId());
					intent.setClass(friend_context, MemberFriendDataActivity.class);
					startActivity(intent);
			  }else{
				 Bundle bundle=new Bundle();
			     bundle.putInt("memberId", replayList.get(position).getReplyMemberId());
			     intent.putExtras(bundle);
			     intent.setClass(friend_context, MemberDataActivity.class);
				 startActivity(intent);
			  }
    	   }
	    }
    }
	
	/**
	 * Stores the reply target for the send listener: id is the mood row and position the reply
	 * index. It then sets the hint and shows the popup at the bottom of the screen.
	 */
	private void initPopuWindow(String name,int id,int position){
		friendDynamicPosition = id;
		replayPosition = position;
		replayName = name;
		et_sendmessage.setHint("回复 " + replayName);
		// The popup is made focusable here so its EditText can receive keyboard input; the
		// drawable background is set alongside it.
		selectPopupWindow.setFocusable(true);
		selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		selectPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		selectPopupWindow.showAtLocation(popupWindowView,Gravity.BOTTOM, 0, 0);
		
		// Toggles the soft keyboard so it opens together with the popup.
		InputMethodManager  imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if(event.getAction()==KeyEvent.KEYCODE_BACK){
	    	onBackPressed();
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onStop() {
		// Leaving the screen, for example to edit the remark name, marks the data as changed, so
		// the next pull-down reload fetches everything again.
		isRefresh=true;
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		ExitUtil.getInstance().deleteActivity(this);
		// Evicts this screen's images from the memory cache; the keys are the class name, a hyphen
		// and each URL recorded under that name.
		List<String> urlList = CommonConstant.cacheImgUrlList.get(MemberFriendCenterActivity.class.getName());
		if(urlList != null && urlList.size() > 0) {
			for(int i = 0; i < urlList.size(); i++) {
				String url = MemberFriendCenterActivity.class.getName() + "-" + urlList.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(url);
			}
		}
		System.gc();
		super.onDestroy();
	}

	
}
