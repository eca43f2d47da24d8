/*
 * Shows one member's mood post with its author, time, text, praise names and counter, plus a
 * two-level list of comments and their reply chains. From here the viewer can praise or unpraise
 * the post, comment, reply, open profiles or delete it. onCreate finds the views, reads the
 * launching extras, builds the delete dialog and the reply popup, then GetPageData starts
 * background Runnables that call MemberFriendsQueryService. Each Runnable posts a Bundle with a
 * "result" string to a Handler, which updates the views on the main thread. The comment list is
 * fetched only after the detail fetch succeeds, so memberBreast is set first. The header exists
 * twice (list header and a top block with a "1" suffix), and every update writes both copies.
 */
package cn.welsavik.control.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.view.FaceRelativeLayout;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.control.view.MeasuredListView;
import cn.welsavik.pojo.Member;
import cn.welsavik.pojo.MemberBreast;
import cn.welsavik.pojo.MemberBreastAdvisors;
import cn.welsavik.service.MemberFriendsQueryService;
import cn.welsavik.service.impl.MemberFriendsQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.DateUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.FaceConversionUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>ClassName：MemberMoodDetailsActivity.java</p>
 */
public class MemberMoodDetailsActivity extends BaseActivity{

	/**
	 * Holds this activity itself; it is used as the Context for services, dialogs, adapters and
	 * Intents.
	 */
	private Context mood_context;//上下文
	/**
	 * Shows the loading, no-network, no-result and error states; its retry callbacks call
	 * GetPageData again.
	 */
	private LoadStateView loadStateView;
	/**
	 * The comment list. headView is added to it as a header only once the first non-empty comment
	 * load succeeds.
	 */
	private MeasuredListView activity_member_mood_details_list; //评论列表
	/**
	 * The views from here to adapter_member_mood_details_zan_info live inside headView, so they
	 * scroll with the comments.
	 */
	private LinearLayout activity_member_mood_details_ll; //会员心情内容
	private ImageView activity_member_mood_details_photo;
	private TextView activity_member_mood_details_name;
	private TextView activity_member_mood_details_time;
	private Button activity_member_mood_details_delete;
	private TextView activity_member_mood_details_content; //心情内容
	private TextView activity_member_mood_details_praise_info; 
	private ImageView activity_member_mood_details_zan_bt; //赞按钮
	private TextView activity_member_mood_details_zan_tv;
	private LinearLayout activity_member_mood_details_praise; 
	private TextView activity_member_mood_details_browse_tv;
	private LinearLayout activity_member_mood_details_comment; //评论按钮
	private RelativeLayout adapter_member_mood_details_zan_info;
	
	/**
	 * The views with a "1" suffix sit directly in the activity layout. They are shown instead of
	 * the list when there are no comments or the comment load fails, because headView is visible
	 * only inside the list.
	 */
	private LinearLayout activity_member_mood_details_ll1; //会员心情标题(顶部)
	private ImageView activity_member_mood_details_photo1;
	private TextView activity_member_mood_details_name1;
	private TextView activity_member_mood_details_time1;
	private Button activity_member_mood_details_delete1;
	private TextView activity_member_mood_details_content1; //心情内容
	private TextView activity_member_mood_details_praise_info1; 
	private ImageView activity_member_mood_details_zan_bt1; //赞按钮
	private TextView activity_member_mood_details_zan_tv1;
	private LinearLayout activity_member_mood_details_praise1; 
	private TextView activity_member_mood_details_browse_tv1;
	private LinearLayout activity_member_mood_details_comment1; //评论按钮
	private RelativeLayout adapter_member_mood_details_zan_info1;
	
	/**
	 * Title bar controls; setPageShow leaves only the back area visible.
	 */
	private Button title_left,title_right;
	private TextView title;
	private LinearLayout title_left_ll,title_right_ll;
	
	/**
	 * Created lazily by whichever worker runs first and then shared by every later worker thread.
	 */
	private MemberFriendsQueryService queryService; //会员亲友服务
	/**
	 * Written by GetMemberMoodDetailsThread and the praise threads on worker threads and read by
	 * the handlers. It stays null until the detail load returns, so praise clicks and
	 * onBackPressed depend on that load.
	 */
	private MemberBreast memberBreast = null;
	/**
	 * Read from the "mood_id" extra. Bundle.getInt yields 0 when the key is absent, and every
	 * service call uses this id.
	 */
	private int moodId; 
	/**
	 * The post's author, read from the "member" extra. A null value makes the header fall back to
	 * the default photo and "无名氏".
	 */
	private Member moodMember;
	/**
	 * Flat list of every comment and reply as the service returns it. SortBreastAdvisors rebuilds
	 * the tree from it whenever list positions must be turned into objects.
	 */
	private List<MemberBreastAdvisors> memberBreastAdvisorList = null; //会员圈子心情回复评论
	/**
	 * Only the value "nomyself" hides the delete buttons and sends the author photo to the friend
	 * page; any other value, including null, is treated as the viewer's own post.
	 */
	private String relationship;
	/**
	 * Chooses the result shape in onBackPressed: "memberFriendRing" returns a map with code 1,
	 * "memberFriendMood" returns the post object with code 2.
	 */
	private String fromActivity;
	/**
	 * Filled from getInt, so it is non-null (0 when the key is missing) whenever extras exist. It
	 * stays null only without extras, and then onBackPressed sets no result.
	 */
	private Integer moodListPosition;  //心情列表item的位置标志
	private PopupWindow selectPopupWindow = null;
	private View popupWindowView = null;
	private FaceRelativeLayout faceRelativeLayout;
	/**
	 * Created on the first successful comment load and recreated after a new top-level comment.
	 */
	private ShowMemberMoodAdapter moodAdapter = null;
	private Dialog deleteMemberMood = null;
	private View headView; //评论列表的头部视图
	/**
	 * Set by AddMemberMoodBrowseNumThread from the service result. Once it is true, reloads
	 * through GetPageData no longer add a browse.
	 */
	boolean bool=false; //添加心情浏览数
	
    /**
     * Steps run in order: the no-title feature is requested before setContentView, registerView
     * reads the extras and builds the popup, bindListener then uses btn_send from that popup, and
     * GetPageData starts the network loads last.
     */
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mood_detail); 
        mood_context = MemberMoodDetailsActivity.this;
        // Registered here and removed again with deleteActivity in onDestroy.
        ExitUtil.getInstance().addActivity(this);
        /* 设置状态栏的状态为自适应状态，使键盘不遮挡布局   */
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        
        this.registerView();
        this.bindListener();
        this.GetPageData();
    }
    
    //获取页面控件信息
    private void registerView(){
    	//注册标题控件
    	title_left_ll = (LinearLayout) MemberMoodDetailsActivity.this.findViewById(R.id.title_left_ll);
    	// Title controls come from the activity layout, while the header controls below come from
    	// headView.
    	title_left = (Button) MemberMoodDetailsActivity.this.findViewById(R.id.title_left);
    	title_right_ll = (LinearLayout) MemberMoodDetailsActivity.this.findViewById(R.id.title_right_ll);
    	title_right = (Button) MemberMoodDetailsActivity.this.findViewById(R.id.title_right);
    	title = (TextView) MemberMoodDetailsActivity.this.findViewById(R.id.title_tv);
    	
    	//查找共有控件
    	headView = View.inflate(mood_context, R.layout.activity_mood_detail_head, null);
    	activity_member_mood_details_ll = (LinearLayout) headView.findViewById(R.id.activity_member_mood_details_ll);
    	activity_member_mood_details_photo = (ImageView) headView.findViewById(R.id.activity_member_mood_details_photo);
    	activity_member_mood_details_name = (TextView) headView.findViewById(R.id.activity_member_mood_details_name);
    	activity_member_mood_details_time = (TextView) headView.findViewById(R.id.activity_member_mood_details_time);
    	activity_member_mood_details_delete = (Button) headView.findViewById(R.id.activity_member_mood_details_delete);
    	activity_member_mood_details_content = (TextView) headView.findViewById(R.id.activity_member_mood_details_content);
    	activity_member_mood_details_praise_info = (TextView) headView.findViewById(R.id.activity_member_mood_details_praise_info);
    	activity_member_mood_details_zan_tv = (TextView) headView.findViewById(R.id.activity_member_mood_details_zan_tv);
    	activity_member_mood_details_browse_tv = (TextView) headView.findViewById(R.id.activity_member_mood_details_browse_tv);

    	// Unlike its neighbours, the list itself and loadStateView are looked up in the activity
    	// layout.
    	activity_member_mood_details_list = (MeasuredListView) MemberMoodDetailsActivity.this.findViewById(R.id.activity_member_mood_details_list);
    	activity_member_mood_details_zan_bt = (ImageView) headView.findViewById(R.id.activity_member_mood_details_zan_bt);
    	activity_member_mood_details_praise = (LinearLayout) headView.findViewById(R.id.activity_member_mood_details_praise);
    	activity_member_mood_details_comment = (LinearLayout) headView.findViewById(R.id.activity_member_mood_details_comment);
    	adapter_member_mood_details_zan_info = (RelativeLayout) headView.findViewById(R.id.adapter_member_mood_details_zan_info);
    	loadStateView = (LoadStateView) MemberMoodDetailsActivity.this.findViewById(R.id.loadStateView);
    	//查找会员心情标题（顶部）控件
    	activity_member_mood_details_ll1 = (LinearLayout) MemberMoodDetailsActivity.this.findViewById(R.id.activity_member_mood_details_ll1);
    	activity_member_mood_details_photo1 = (ImageView) MemberMoodDetailsActivity.this.findViewById(R.id.activity_member_mood_details_photo1);
    	activity_member_mood_details_name1 = (TextView) MemberMoodDetailsActivity.this.findViewById(R.id.activity_member_mood_details_name1);
    	activity_member_mood_details_time1 = (TextView) MemberMoodDetailsActivity.this.findViewById(R.id.activity_member_mood_details_time1);
    	activity_member_mood_details_delete1 = (Button) MemberMoodDetailsActivity.this.findViewById(R.id.activity_member_mood_details_delete1);
    	activity_member_mood_details_content1 = (TextView) MemberMoodDetailsActivity.this.findViewById(R.id.activity_member_mood_details_content1);
    	activity_member_mood_details_praise_info1 = (TextView) MemberMoodDetailsActivity.this.findViewById(R.id.activity_member_mood_details_praise_info1);
    	activity_member_mood_details_zan_tv1 = (TextView) MemberMoodDetailsActivity.this.findViewById(R.id.activity_member_mood_details_zan_tv1);
    	activity_member_mood_details_browse_tv1 = (TextView) MemberMoodDetailsActivity.this.findViewById(R.id.activity_member_mood_details_browse_tv1);
    	activity_member_mood_details_zan_bt1 = (ImageView) MemberMoodDetailsActivity.this.findViewById(R.id.activity_member_mood_details_zan_bt1);
    	activity_member_mood_details_praise1 = (LinearLayout) MemberMoodDetailsActivity.this.findViewById(R.id.activity_member_mood_details_praise1);
    	activity_member_mood_details_comment1 = (LinearLayout) MemberMoodDetailsActivity.this.findViewById(R.id.activity_member_mood_details_comment1);
    	adapter_member_mood_details_zan_info1 = (RelativeLayout) MemberMoodDetailsActivity.this.findViewById(R.id.adapter_member_mood_details_zan_info1);
    	// Called at the end because setPageShow needs the delete buttons and the top block found
    	// above.
    	this.setPageShow();    
    }
    
    //设置页面显示
    private void setPageShow(){
    	// The title shows only the back control and a fixed caption.
    	title_left_ll.setVisibility(View.VISIBLE);
    	title_left.setVisibility(View.VISIBLE);
    	title_right_ll.setVisibility(View.GONE);
    	title_right.setVisibility(View.GONE);
    	title_right.setText("");
    	title.setText("心情详情");
    	title.setTextSize(18);
    	// The top block starts hidden; the comment handlers show it when there are no comments.
    	activity_member_mood_details_ll1.setVisibility(View.GONE);
    	
		// The new Bundle is replaced at once by the Intent's extras, which can be null.
		Bundle bundle  = new Bundle();
		bundle = this.getIntent().getExtras();
		// Without extras, moodId stays 0, moodMember stays null and moodListPosition stays null.
		if(bundle != null){
			moodId = bundle.getInt("mood_id");
			moodMember = (Member) bundle.getSerializable("member");
			relationship = bundle.getString("relationship");
			fromActivity = bundle.getString("fromActivity");
			moodListPosition = bundle.getInt("moodListPosition");

		}
		
		// Both header copies get the same delete-button visibility.
		if(!StringUtil.isNull(relationship) && "nomyself".equals(relationship)){
			activity_member_mood_details_delete.setVisibility(View.GONE);
			activity_member_mood_details_delete1.setVisibility(View.GONE);
		}else{
			activity_member_mood_details_delete.setVisibility(View.VISIBLE);
			activity_member_mood_details_delete1.setVisibility(View.VISIBLE);
		}
		// The delete dialog and the reply popup are built once here and reused for every click.
		this.setDeleteMoodFlag();
		this.initializeReplayView();
    }
    
    /**
     * Builds the comment input popup. It is created non-focusable, and the two show methods make
     * it focusable before showing it so the EditText can take input.
     */
    private void initializeReplayView(){
		//实例化SelectPicPopupWindow， 初始化弹出窗口的内容
		popupWindowView = this.getLayoutInflater().inflate(R.layout.custom_facerelativelayout, null);
		selectPopupWindow = new PopupWindow(popupWindowView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, false);
		selectPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
 	    faceRelativeLayout = (FaceRelativeLayout) popupWindowView.findViewById(R.id.FaceRelativeLayout); 
		faceRelativeLayout.clearEditTextHint(); 
		// The send button is relabelled "确定" with white text and the panel is set to text mode.
		faceRelativeLayout.setSendBtnTextAndColor("确定", this.getResources().getColor(R.color.public_white));//设置按钮字体颜色
		faceRelativeLayout.setMode(FaceRelativeLayout.Mode.TEXT);
		faceRelativeLayout.setImageMode(FaceRelativeLayout.ImageMode.BOTTOM);
		// btn_send and et_sendmessage belong to the popup layout, so they exist only after this
		// method runs; bindListener relies on that.
		btn_send = (Button) popupWindowView.findViewById(R.id.btn_send);
		et_sendmessage = (EditText) popupWindowView.findViewById(R.id.et_sendmessage);
	}
	
	/**
	 * Send button and input field of the reply popup; the hint of et_sendmessage names whom the
	 * next send answers.
	 */
	private Button btn_send;
	private EditText et_sendmessage;
	
    //设置监听器
    private void bindListener(){
    	// Each listener is shared by the list-header copy and the top-block copy of the same
    	// control, so both behave the same way.
    	title_left_ll.setOnClickListener(this.title_left_ll_listener);
    	activity_member_mood_details_photo.setOnClickListener(this.activity_member_mood_details_photo_listener);
    	activity_member_mood_details_photo1.setOnClickListener(this.activity_member_mood_details_photo_listener);
    	activity_member_mood_details_delete.setOnClickListener(this.activity_member_mood_details_delete_listener);
    	activity_member_mood_details_delete1.setOnClickListener(this.activity_member_mood_details_delete_listener);
    	activity_member_mood_details_praise.setOnClickListener(this.activity_member_mood_details_praise_listener);
    	activity_member_mood_details_praise1.setOnClickListener(this.activity_member_mood_details_praise_listener);
    	activity_member_mood_details_comment.setOnClickListener(this.activity_member_mood_details_comment_listener);
    	activity_member_mood_details_comment1.setOnClickListener(this.activity_member_mood_details_comment_listener);
    	
    	// Sending is the only action of the popup; what it sends depends on comment_flag.
    	btn_send.setOnClickListener(this.btn_send_listener);
    }

    
    //设置会员心情显示界面的值
    private void setMemberMoodPage(){
    	//设置头像 - 顶部
    	if(moodMember != null){
    		// An empty photo value keeps the bundled default image as the background.
    		if(StringUtil.isNull(moodMember.getMemberPhoto())){ //设置默认头像
    			activity_member_mood_details_photo1.setBackgroundResource(R.drawable.member_photo);
    		}else{//设置其他头像
    			// The loader tags a view with url+",true" once the image is set. A differing tag
    			// means the view still needs it, so it gets a placeholder and a download task; a
    			// matching tag skips the reload.
    			String url = ActivityUtil.changeImageUrl(mood_context, MemberMoodDetailsActivity.class, moodMember.getMemberPhoto());
    			
    			/*判断动态设置头像，是否加载完成
    			 * 图片在设置成功后，其tag为：图片url+",true"
    			 */
    			String tag = url+",true";
    			if(!tag.equals(String.valueOf(activity_member_mood_details_photo1.getTag()))){
    				activity_member_mood_details_photo1.setImageResource(R.drawable.member_photo);
    				CommonConstant.downloadImage.addTask(url, activity_member_mood_details_photo1);
    			}
    			//设置工作线程开始工作
    			CommonConstant.downloadImage.doTask(MemberMoodDetailsActivity.class.getName());
    		}
    	}else{//设置默认头像
			activity_member_mood_details_photo1.setBackgroundResource(R.drawable.member_photo);
		}
    	
    	//设置头像 - 内容
    	if(moodMember != null){
    		// Same photo logic as above, applied to the copy inside headView.
    		if(StringUtil.isNull(moodMember.getMemberPhoto())){ //设置默认头像
    			activity_member_mood_details_photo.setBackgroundResource(R.drawable.member_photo);
    		}else{//设置其他头像
    			String url = ActivityUtil.changeImageUrl(mood_context, MemberMoodDetailsActivity.class, moodMember.getMemberPhoto());
    			
    			/*判断动态设置头像，是否加载完成
    			 * 图片在设置成功后，其tag为：图片url+",true"
    			 */
    			String tag = url+",true";
    			if(!tag.equals(String.valueOf(activity_member_mood_details_photo.getTag()))){
    				activity_member_mood_details_photo.setImageResource(R.drawable.member_photo);
    				CommonConstant.downloadImage.addTask(url, activity_member_mood_details_photo);
    			}
    			//设置工作线程开始工作
    			CommonConstant.downloadImage.doTask(MemberMoodDetailsActivity.class.getName());
    		}
    	}else{//设置默认头像
			activity_member_mood_details_photo.setBackgroundResource(R.drawable.member_photo);
		}
    	
    	//设置昵称 - 顶部-内容
		if(moodMember != null){
    		// The name falls back from nickname to user name to remark name. If the author has
    		// none of these, the name views keep their previous text.
    		if(!StringUtil.isNull(moodMember.getNickName())){
    			activity_member_mood_details_name.setText(moodMember.getNickName());
    			activity_member_mood_details_name1.setText(moodMember.getNickName());
    		}else if(!StringUtil.isNull(moodMember.getUserName())){
    			activity_member_mood_details_name.setText(moodMember.getUserName()); 
    			activity_member_mood_details_name1.setText(moodMember.getUserName()); 
    		}else if(!StringUtil.isNull(moodMember.getRemarkName())){
    			activity_member_mood_details_name.setText(moodMember.getRemarkName());	
     			activity_member_mood_details_name1.setText(moodMember.getRemarkName());	
    		}
    	}else{
    		activity_member_mood_details_name.setText("无名氏");	
			activity_member_mood_details_name1.setText("无名氏");
    	}
    	
    	//设置添加时间 - 顶部-内容
    	if(!StringUtil.isNull(memberBreast.getAddTime())){
    		activity_member_mood_details_time.setText(memberBreast.getAddTime());	
    		activity_member_mood_details_time1.setText(memberBreast.getAddTime());	
    	}
    	
    	//设置心情内容 - 顶部-内容
    	activity_member_mood_details_content.setText(memberBreast.getContent());
    	activity_member_mood_details_content1.setText(memberBreast.getContent());
    	
    	//设置会员赞的信息 - 顶部-内容
    	if(memberBreast.isPraise()){
    		activity_member_mood_details_zan_tv.setText("已赞");
    		activity_member_mood_details_zan_bt.setBackgroundDrawable(this.getResources().getDrawable(
    				R.drawable.comment_zan_new_pressdown));
    		activity_member_mood_details_praise.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.selector_blue_tou_bg_fanxuan));
    		
    		activity_member_mood_details_zan_tv1.setText("已赞");
    		activity_member_mood_details_zan_bt1.setBackgroundDrawable(this.getResources().getDrawable(
    				R.drawable.comment_zan_new_pressdown));
    		activity_member_mood_details_praise1.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.selector_blue_tou_bg_fanxuan));
    	}else{
    		activity_member_mood_details_zan_tv.setText("赞");
    		activity_member_mood_details_zan_bt.setBackgroundDrawable(this.getResources().getDrawable(
    				R.drawable.comment_zan_new_pressup));
    		activity_member_mood_details_praise.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.selector_blue_tou_bg));
    		
    		activity_member_mood_details_zan_tv1.setText("赞");
    		activity_member_mood_details_zan_bt1.setBackgroundDrawable(this.getResources().getDrawable(
    				R.drawable.comment_zan_new_pressup));
    		activity_member_mood_details_praise1.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.selector_blue_tou_bg));
    	}
    	
    	//设置浏览次数 - 顶部-内容
    	if(!StringUtil.isNull(String.valueOf(memberBreast.getBrowseCount()))){
    		if(memberBreast.getAnswerCount() > 999){
    			activity_member_mood_details_browse_tv.setText("999+");
    			activity_member_mood_details_browse_tv1.setText("999+");
    		}else{
    			activity_member_mood_details_browse_tv.setText(""+memberBreast.getAnswerCount());
    			activity_member_mood_details_browse_tv1.setText(""+memberBreast.getAnswerCount());
    		}
    	}else{
    		activity_member_mood_details_browse_tv.setText("0");
    		activity_member_mood_details_browse_tv1.setText("0");
    	}
    	
    	//设置赞的内容 - 顶部-内容
    	if(!StringUtil.isNull(memberBreast.getPraiseMan()) && !StringUtil.isNull(String.valueOf(memberBreast.getGoodCount()))){
    		adapter_member_mood_details_zan_info.setVisibility(View.VISIBLE);
    		adapter_member_mood_details_zan_info1.setVisibility(View.VISIBLE);
    		String[] praise = memberBreast.getPraiseMan().split(",");
    		String man = null;
    		// Trace for "alice,bob,charlie": "alice" gives man="alice", "bob" gives "bob,alice",
    		// and "charlie" (5+ chars) is cut to "charl…" and prepended. The result is
    		// "charl…,bob,alice". The first name handled is cut to 5 chars but gets no ellipsis,
    		// because man is still empty then.
    		for (int i = 0; i < praise.length; i++) {
				if(praise[i].length()>=5){
					if(!StringUtil.isNull(man)){
						man = praise[i].substring(0, 5)+"…,"+man;
					}else{
						man = praise[i].substring(0, 5);
					}
				}else{
					if(!StringUtil.isNull(man)){
						man = praise[i]+","+man;
					}else{
						man = praise[i];
					}
					
				}
			}
    		// With a good count of 3 the text reads "charl…,bob,alice等3人". The first span colours
    		// the names up to the last "等", and the second colours "等3人".
    		SpannableString praiseMan = new SpannableString(man+"等" + memberBreast.getGoodCount() + "人");
			praiseMan.setSpan(new ForegroundColorSpan(this.getResources().getColor(
							R.color.activity_member_friend_center_friend_info_tv_bg)), 0,
							praiseMan.toString().lastIndexOf("等"),
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			praiseMan.setSpan(new ForegroundColorSpan(this.getResources().getColor(
							R.color.activity_member_mood_details_info_tv_bg)), praiseMan.toString().lastIndexOf("等"),
							praiseMan.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
			activity_member_mood_details_praise_info.setText(praiseMan);	
			activity_member_mood_details_praise_info1.setText(praiseMan);	
    	}else{
    		adapter_member_mood_details_zan_info.setVisibility(View.GONE);
    		adapter_member_mood_details_zan_info1.setVisibility(View.GONE);
    	}
   
    }
    
    //加载页面数据  
    private void GetPageData(){
    	// Without a network connection no thread starts, and the no-network view offers a retry
    	// that calls this method again.
    	if(ActivityUtil.checkNetWork(mood_context)){
    		if(loadStateView != null){
    			loadStateView.startLoad();
    		}
    		// The browse increment runs on its own thread and posts no message, so the page does
    		// not wait for it.
    		if (!bool) {
    			Thread numThread = new Thread(new AddMemberMoodBrowseNumThread());
    			numThread.start();
			}
    		
    		// Only the detail load starts here; its handler starts the comment load after a
    		// success.
    		Thread detailsThread = new Thread(new GetMemberMoodDetailsThread());//用户心情详情线程
    		detailsThread.start();
    	}else{
    		if(loadStateView != null){
    			loadStateView.showNoIntent();
    			loadStateView.setOnNoIntentRefresh(this.reload_tv_click_listener);
    		}
    	}
    }
    
    /**
     * Builds the delete confirmation dialog once. The actual deletion starts only from the
     * dialog's confirm button.
     */
    private void setDeleteMoodFlag(){
    	//删除说说dialog
    	deleteMemberMood = new Dialog(mood_context, R.style.dialog);
    	View view = LinearLayout.inflate(mood_context, R.layout.dialog_delete_member_mood_flag, null);
    	deleteMemberMood.setContentView(view);
    	
    	Button cancleDelete = (Button) view.findViewById(R.id.dialog_cancle_delete_member_mood_flag);
		Button determineDelete = (Button) view.findViewById(R.id.doalog_determine_delete_member_mood_flag);
    		
		//点击取消按钮，关闭对话框
		cancleDelete.setOnClickListener(this.doalog_cancle_delete_member_mood_flag_linear);
		//点击删除按钮，执行相应的删除操作
		determineDelete.setOnClickListener(this.doalog_determine_delete_member_mood_flag_linear);
    }
    
    //回复评论心情popuWindow
	private void setReplayMoodPopuWindow(String name){
		// The hint tells the user whom the next send answers; btn_send_listener decides the target
		// from comment_flag, not from this text.
		et_sendmessage.setHint("回复" + name); //设置hint值
		//设置popuwindow
		selectPopupWindow.setFocusable(true);
		// A non-null background is what lets a PopupWindow close on outside touches or the back
		// key; the popup is pinned to the bottom of the window.
		selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		selectPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		selectPopupWindow.showAtLocation(popupWindowView, Gravity.BOTTOM, 0, 0);
		 
		InputMethodManager m = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Asks the input method to show the keyboard so the user can type at once.
		m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); 
	}
	
	 /**
	  * Depth-first walk over the flat list. It adds every item whose replayAdvisorId equals
	  * advisorId, then recurses on that item's id, so each chain follows its parent. Example:
	  * replies 11→10, 12→11 and 13→10 walked from 10 give 11, 12, 13. Ids are compared as strings,
	  * so a null replayAdvisorId ("null") never matches.
	  */
	 public void replayArray(String advisorId , List<MemberBreastAdvisors> memberBreastAdvisorsList , List<MemberBreastAdvisors> mbaList){
		 for (int i = 0; i < memberBreastAdvisorsList.size(); i++) {
				if(String.valueOf(memberBreastAdvisorsList.get(i).getReplayAdvisorId()).equals(advisorId)){
					mbaList.add(memberBreastAdvisorsList.get(i));
					replayArray(String.valueOf(memberBreastAdvisorsList.get(i).getId()), memberBreastAdvisorsList, mbaList);
				}
				
			}
	}
	 
	/**
	 * @MethodName： SortBreastAdvisors
	 * @Description：对心情评论进行排序
	 * @Parmeters： @param advisorsList
	 * @Return：List<MemberBreastAdvisors>
	 */
	private List<MemberBreastAdvisors> SortBreastAdvisors(List<MemberBreastAdvisors> advisorsList) {
		// advisorsList1 collects top-level comments in input order; advisorsList2 collects every
		// reply of type "advisors".
		List<MemberBreastAdvisors> advisorsList1 = new ArrayList<MemberBreastAdvisors>();
		List<MemberBreastAdvisors> advisorsList2 = new ArrayList<MemberBreastAdvisors>();

		for (int j = 0; j < advisorsList.size(); j++) {
			if("advisors".equals(advisorsList.get(j).getAdvisorType())){
				advisorsList2.add(advisorsList.get(j));
			}
		}
		if (advisorsList != null && advisorsList.size() > 0) {
			// Only items of type "advisor" become rows; any other type appears only as a reply.
			// Each row's reply tree is set on the very object passed in, so the adapter, which
			// holds the same objects, sees later changes to these lists.
			for (int i = 0; i < advisorsList.size(); i++) {
				if ("advisor".equals(advisorsList.get(i).getAdvisorType())) {
					List<MemberBreastAdvisors> advisorsList3 = SortAdvisorsBreastAdvisors(advisorsList.get(i).getId(),advisorsList2); 
					advisorsList.get(i).setAdvisorsList(advisorsList3);
					advisorsList1.add(advisorsList.get(i));
				}
			}
			// A new list is built on each call. Click handlers call this again to turn a row index
			// into an object, which works because the same flat list always sorts to the same
			// order.
			return advisorsList1;
		} else {
			return advisorsList1;
		}
	}
	
	/**
	 * @MethodName： SortAdvisorsBreastAdvisors
	 * @Description：将评论的回复评论进行排序
	 * @Parmeters： @param advisorsId
	 * @Parmeters： @param list
	 * @Return：List<MemberBreastAdvisors>
	 */
	private List<MemberBreastAdvisors> SortAdvisorsBreastAdvisors(int advisorsId, List<MemberBreastAdvisors> list) {
		// Builds the ordered reply chain under one comment id through replayArray.
		List<MemberBreastAdvisors> advisorsList = new ArrayList<MemberBreastAdvisors>();
		replayArray(String.valueOf(advisorsId), list, advisorsList);
		return advisorsList;
	}
	 
 	//返回按钮事件
 	@Override
	public void onBackPressed() {
		// A result is set only when the screen was opened with extras and the post has loaded;
		// otherwise any result set earlier by a praise, comment or reply handler is what the
		// caller gets.
		if(moodListPosition != null && memberBreast != null){ //受其他两个Activity影响
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("moodListPosition",moodListPosition);
			
			// For "memberFriendRing" the caller gets a map with result code 1. Its keys mirror the
			// post: author fields, contentId as a string, contentType "edit_breast", content,
			// counts, praise state with goodId only when praised, goodCount "0" when nobody
			// praised, and the comment list under "replaySign".
			if("memberFriendRing".equals(fromActivity)){//如果是从圈子中的心情进去的，心情内容发生改变，传对象过去
				Map<String, Object> map = new HashMap<String, Object>();
				
				if(moodMember != null){
					map.put("memberId", moodMember.getMemId());
    				map.put("nickName", moodMember.getNickName());
    				map.put("memberPhoto", moodMember.getMemberPhoto());
    				map.put("memberSex", moodMember.getSex());
				}
				map.put("contentId", String.valueOf(memberBreast.getId()));
				map.put("contentType","edit_breast");
				map.put("content", memberBreast.getContent());
				map.put("lastTime", memberBreast.getAddTime());
				map.put("browseCount", memberBreast.getBrowseCount());
				map.put("answerCount", memberBreast.getAnswerCount());
				
				if (memberBreast.isPraise()) {
					map.put("alreadyGood", "true");
					map.put("goodId", memberBreast.getGoodId());
				}else{
					map.put("alreadyGood", "false");
				}
				if(!StringUtil.isNull(memberBreast.getPraiseMan())){
					map.put("goodMembers", memberBreast.getPraiseMan());
					map.put("goodCount", memberBreast.getGoodCount());
				}else{
					map.put("goodCount", "0");
				}
				
				if(memberBreastAdvisorList != null && memberBreastAdvisorList.size() > 0){
					map.put("replaySign", memberBreastAdvisorList);
				}
				
				bundle.putSerializable("moodObj",(Serializable) map);
				intent.putExtras(bundle);
				setResult(1, intent);
			}else if("memberFriendMood".equals(fromActivity)){
				if(memberBreastAdvisorList != null && memberBreastAdvisorList.size() > 0){
					memberBreast.setMemberBreastAdvisorList(memberBreastAdvisorList);
				}                          
				
				bundle.putSerializable("moodObj",memberBreast);
				intent.putExtras(bundle);
				setResult(2, intent);
			}
		}

		 // finish runs for every fromActivity value, including unknown ones that set no result
		 // here.
		 finish();
	}
	
	/**
	 * Opens the same reply popup as setReplayMoodPopuWindow. It first tags the popup view with
	 * "parent,row", e.g. "3,1" for the second reply under the fourth comment.
	 */
	private void initPopuWindow(int m, int rp) {
		popupWindowView.setTag(new StringBuilder(String.valueOf(m)).append(",").append(rp).toString()); //设置tag值
		//设置popuwindow
 		selectPopupWindow.setFocusable(true);
		selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		selectPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		selectPopupWindow.showAtLocation(popupWindowView, Gravity.BOTTOM, 0, 0); 
		 
 		InputMethodManager m1 = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		m1.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS); 
	}
    
    //添加会员心情浏览数线程
	private class AddMemberMoodBrowseNumThread implements Runnable{

		/**
		 * Runs on a worker thread; it writes only bool and does not notify the UI.
		 */
		@Override
		public void run() {

			if(queryService == null){
				queryService = new MemberFriendsQueryServiceImpl(mood_context);
			}
			bool = queryService.memberAddMoodBrowseNum(moodId);
		}
		
	}

    //获取会员心情线程
	private Handler GetMemberMoodDetailsHandler = new Handler(){
		// Runs on the main thread because the Handler was created during activity construction. On
		// success it fills both header copies, shows the header layout and only then starts the
		// comment load, so the comment code can rely on memberBreast.
		public void handleMessage(Message msg){
			Bundle bundle = msg.getData();
			String result = bundle.getString("result");
			if("success".equals(result)){
				setMemberMoodPage();
				if(activity_member_mood_details_ll.getVisibility() == View.GONE){
					activity_member_mood_details_ll.setVisibility(View.VISIBLE);
				}
				
				Thread replayThread = new Thread(new GetMemberMoodReplayThread());//用户心情回复评论线程
				replayThread.start();
			}else if("error".equals(result)){
				// "error" means the service answered without an id, so the post is treated as
				// missing.
				loadStateView.showNoResult();//没有数据信息显示
			} else if("timeout".equals(result)){
				loadStateView.showError();//超时异常信息显示
				loadStateView.setOnLoadErrorRlOnClick(reload_tv_click_listener);
			}
		}
	};
	
    //获取会员心情回复评论
	private boolean addHeadView = true;

	/**
	 * Handles the comment load. A non-empty list adds headView to the list once (guarded by
	 * addHeadView), then either refreshes the existing adapter or builds one from the sorted tree.
	 */
	private Handler GetMemberMoodReplayHandler = new Handler(){
		public void handleMessage(Message msg){
			Bundle bundle = msg.getData();
			String result = bundle.getString("result");
			if("success".equals(result)){
				if(addHeadView){
					activity_member_mood_details_list.addHeaderView(headView);
					addHeadView = false;
				}
				if(moodAdapter != null){
					moodAdapter.notifyDataSetChanged();
				}else{
					moodAdapter = new ShowMemberMoodAdapter(mood_context,SortBreastAdvisors(memberBreastAdvisorList));

					activity_member_mood_details_list.setAdapter(moodAdapter);
				}
				// With comments, the header is shown inside the list and the top block stays
				// hidden.
				activity_member_mood_details_ll1.setVisibility(View.GONE);
				if(activity_member_mood_details_list.getVisibility() == View.GONE){
					activity_member_mood_details_list.setVisibility(View.VISIBLE);
				}
				
			}else if("error".equals(result)){
				// An empty list ("error") or a failed request ("timeout") hides the list, and the
				// top block shows the post instead.
				activity_member_mood_details_ll1.setVisibility(View.VISIBLE);
				activity_member_mood_details_list.setVisibility(View.GONE);
			} else if("timeout".equals(result)){
				activity_member_mood_details_ll1.setVisibility(View.VISIBLE);
				activity_member_mood_details_list.setVisibility(View.GONE);
				ToastUtil.showToast(mood_context, "用户心情回复信息加载失败！", Toast.LENGTH_SHORT);
			}
			// The loading indicator stops on every outcome of the comment load, even though it was
			// started by GetPageData before the detail load.
			if(loadStateView != null){//停止加载
				loadStateView.stopLoad();
			}
			
		}
	};
	
	
	/*删除用户心情信息线程*/
	private Handler DeleteMemberMoodHandler = new Handler(){
		// A successful delete sets result code 2 with result_details "yes" and closes the screen.
		public void handleMessage(Message msg){
			Bundle bundle = msg.getData();
			String result = bundle.getString("result");
			if("success".equals(result)){
				Intent intent = new Intent(mood_context,MemberMoodInfoActivity.class);
				Bundle bundle2 = new Bundle();
				bundle2.putString("result_details", "yes");
				intent.putExtras(bundle2);
				// The activity finishes right after this, so the caller receives this result.
				setResult(2, intent);
				
				finish();
			}else{
				// On failure the toast tells a network problem apart from a refusal by checking
				// connectivity again.
				if(ActivityUtil.checkNetWork(mood_context)){
					Toast.makeText(mood_context, "删除心情失败，请重试！", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(mood_context, "网络连接失败，请重试！", Toast.LENGTH_SHORT).show();
				}
				
			}
		}
	};
    
 	/*页面加载监听函数*/
    //标题 返回 按钮
	private OnClickListener title_left_ll_listener = new OnClickListener(){
		// The title back button goes through onBackPressed, so it returns the same result as the
		// hardware back key.
		@Override
		public void onClick(View v) {
			onBackPressed(); //回退事件
		}
	};
	
	//点击 用户头像
	private OnClickListener activity_member_mood_details_photo_listener = new OnClickListener(){
		// Both photo copies open the author's profile: the friend page with "friendId" for
		// "nomyself", otherwise the member page with "memberId" in a Bundle. moodMember must be
		// set for either path.
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			if(!StringUtil.isNull(relationship) && "nomyself".equals(relationship)){
				intent.setClass(mood_context, MemberFriendDataActivity.class);
				intent.putExtra("friendId", moodMember.getMemId());
			}else{
				Bundle bundle = new Bundle();
				intent.setClass(mood_context, MemberDataActivity.class);
				bundle.putInt("memberId", moodMember.getMemId());
				intent.putExtras(bundle);
			}
			startActivity(intent);
		}
		
	};
  	
	/*点击删除*/
	private OnClickListener activity_member_mood_details_delete_listener = new OnClickListener(){
			// Shows the confirmation dialog; nothing is deleted until its confirm button is
			// pressed.
			@Override
			public void onClick(View v) {
			if(deleteMemberMood != null || !deleteMemberMood.isShowing()){
 				deleteMemberMood.show();
 			}
			
		}
	};
	
	/**
	 * One progress dialog is reused for praise, comment and reply submissions, and each result
	 * handler dismisses it.
	 */
	private ProgressDialog progressDialog = null;
	/*点击赞*/
	private OnClickListener activity_member_mood_details_praise_listener = new OnClickListener(){
		// The current praise flag picks the request: a praised post is unpraised and vice versa.
		// The click needs memberBreast, so it depends on the detail load having finished.
		@Override
		public void onClick(View v) {
			if(ActivityUtil.checkNetWork(mood_context)){
				if(progressDialog == null){
					progressDialog = new ProgressDialog(mood_context);   
				}
				progressDialog.setMessage("正在提交信息，请稍后");   
				progressDialog.show(); 
				
				if(memberBreast.isPraise()){//取消点赞
					Thread cancelthread = new Thread(new CancelMemberMoodPraiseThread());
					cancelthread.start();
				}else{//添加点赞
					Thread addthread = new Thread(new AddMemberMoodPraiseThread());
					addthread.start();
				}
			}else{
				ToastUtil.showToast(mood_context, "网络连接失败！", Toast.LENGTH_SHORT);
			}

		}
	};

	/*点击评论 - 回复评论*/
	private String comment_flag = null;
	
	/**
	 * Sets comment_flag to "member_mood" so the next send becomes a top-level comment, then opens
	 * the popup addressed to the author, with the same name fallback as the header.
	 */
	private OnClickListener activity_member_mood_details_comment_listener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			comment_flag = "member_mood";
			if(moodMember == null){
				setReplayMoodPopuWindow("无名氏");
			}else if(!StringUtil.isNull(moodMember.getNickName())){
				setReplayMoodPopuWindow(moodMember.getNickName());	
			}else if(!StringUtil.isNull(moodMember.getUserName())){
				setReplayMoodPopuWindow(moodMember.getUserName());	
			}else if(!StringUtil.isNull(moodMember.getRemarkName())){
				setReplayMoodPopuWindow(moodMember.getRemarkName());	
			}else{
				setReplayMoodPopuWindow("无名氏");	
			}
			
		}
	};
	
	/*获取会员心情详情线程*/
	private class GetMemberMoodDetailsThread implements Runnable{

		/**
		 * Classifies the service answer: a post with id and content is "success", a post without
		 * an id is "error", and null is "timeout".
		 */
		@Override
		public void run() {
			Message message = new Message();
			Bundle bundle = new Bundle();
			
			if(queryService == null){
				queryService = new MemberFriendsQueryServiceImpl(mood_context);
			}
			memberBreast = queryService.queryMemberMoodDetails(moodId);
			if(memberBreast != null && memberBreast.getId() != null &&  memberBreast.getContent() != null){	
				bundle.putString("result", "success");
			}else if(memberBreast != null && memberBreast.getId() == null){	
				bundle.putString("result", "error");
			}else if(memberBreast == null){
				bundle.putString("result", "timeout");
			}
			message.setData(bundle);
			GetMemberMoodDetailsHandler.sendMessage(message);
		}
		
	}
	
	/*添加心情点赞*/
	private class AddMemberMoodPraiseThread implements Runnable{

		/**
		 * Stores the returned praise flag and goodId into memberBreast from the worker thread.
		 * Success means the server now reports the post as praised.
		 */
		@Override
		public void run() {
			Message message = new Message();
			Bundle bundle = new Bundle();
			if(queryService == null){
				queryService = new MemberFriendsQueryServiceImpl(mood_context);
			}
			MemberBreast breast = new MemberBreast();
			breast = queryService.memberAddMoodPraise(moodId);//moodID:会员心情ID
			memberBreast.setPraise(breast.isPraise());
			memberBreast.setGoodId(breast.getGoodId());
			if(memberBreast.isPraise()){	
				bundle.putString("result", "success");
			}else{	
				bundle.putString("result", "error");
			}
			message.setData(bundle);
			AddMemberMoodPraiseHandle.sendMessage(message);
		}
		
	}
	
	 //添加用户心情点赞线程
	private Handler AddMemberMoodPraiseHandle = new Handler(){
		// On success both copies switch to the pressed look, and the local praise text and count
		// are updated without a reload.
		public void handleMessage(Message msg){
			Bundle bundle = msg.getData();
			String result = bundle.getString("result");
			if("success".equals(result)){
				activity_member_mood_details_zan_tv.setText("已赞");	
				activity_member_mood_details_zan_bt.setBackgroundDrawable(getResources().getDrawable(R.drawable.comment_zan_new_pressdown));
				activity_member_mood_details_praise.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_blue_tou_bg_fanxuan));
				
				activity_member_mood_details_zan_tv1.setText("已赞");	
				activity_member_mood_details_zan_bt1.setBackgroundDrawable(getResources().getDrawable(R.drawable.comment_zan_new_pressdown));
				activity_member_mood_details_praise1.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_blue_tou_bg_fanxuan));
				
				/* 点赞成功，判断是否需要更改赞信息列表内容*/
				String name=null;
				// Keeps at most the first two existing names and prepends the viewer's nickname,
				// or user name if there is no nickname. Example: "bob,carol,dave" with nickname
				// "amy" becomes "amy,bob,carol", and a count of 3 becomes 4, showing
				// "amy,bob,carol等4人".
				if(!StringUtil.isNull(memberBreast.getPraiseMan())){
					String[] zanMember = memberBreast.getPraiseMan().split(",");
					List<String> list = new ArrayList<String>();
					for (int i = 0; i < zanMember.length; i++) {
						list.add(zanMember[i]);
					}
					if(list.size() >= 2){
						name = list.get(0)+","+list.get(1);
					}else if(list.size() == 1){
						name = list.get(0);
					}
					if(!StringUtil.isNull(CommonConstant.MEMBER_INFO.getNickName())){//昵称
						name = CommonConstant.MEMBER_INFO.getNickName()+","+name;
					}else if(!StringUtil.isNull(CommonConstant.MEMBER_INFO.getUserName())){ //用户名
						name = CommonConstant.MEMBER_INFO.getUserName()+","+name;
					}
				}else{
					// With no existing names, the viewer's own name is the whole list. If the
					// viewer has neither name, it stays null and the praise row is hidden below.
					if(!StringUtil.isNull(CommonConstant.MEMBER_INFO.getNickName())){//昵称
						name = CommonConstant.MEMBER_INFO.getNickName();
					}else if(!StringUtil.isNull(CommonConstant.MEMBER_INFO.getUserName())){ //用户名
						name = CommonConstant.MEMBER_INFO.getUserName();
					}
				}
				memberBreast.setPraiseMan(name);
				// A null count starts at 1.
				if(memberBreast.getGoodCount() != null){
					memberBreast.setGoodCount(memberBreast.getGoodCount()+1);
				}else{
					memberBreast.setGoodCount(1);
				}
				
				if (!StringUtil.isNull(memberBreast.getPraiseMan())
						&& !StringUtil.isNull(String.valueOf(memberBreast.getGoodCount()))) {
					adapter_member_mood_details_zan_info.setVisibility(View.VISIBLE);
					adapter_member_mood_details_zan_info1.setVisibility(View.VISIBLE);
					SpannableString praiseMan = new SpannableString(memberBreast.getPraiseMan()+"等" + memberBreast.getGoodCount() + "人");
					praiseMan.setSpan(new ForegroundColorSpan(getResources().getColor(
									R.color.activity_member_friend_center_friend_info_tv_bg)), 0,
									praiseMan.toString().lastIndexOf("等"),
									Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					praiseMan.setSpan(new ForegroundColorSpan(getResources().getColor(
									R.color.activity_member_mood_details_info_tv_bg)), praiseMan.toString().lastIndexOf("等"),
									praiseMan.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
				
					activity_member_mood_details_praise_info.setText(praiseMan);	
					activity_member_mood_details_praise_info1.setText(praiseMan);	
				}else{
					adapter_member_mood_details_zan_info.setVisibility(View.GONE);
					adapter_member_mood_details_zan_info1.setVisibility(View.GONE);
				}
				// Code 2 with result_details "yes" tells the caller the post changed; it is
				// delivered when the screen finishes.
				Intent intent = new Intent(mood_context,MemberMoodInfoActivity.class);
				Bundle bundle2 = new Bundle();
				bundle2.putString("result_details", "yes");
				intent.putExtras(bundle2);
				setResult(2, intent);
			}else{
				// On failure the labels return to "赞" so the state matches the unpraised server
				// state.
				ToastUtil.showToast(mood_context, "点赞失败，可尝试重试！", Toast.LENGTH_SHORT);
				activity_member_mood_details_zan_tv.setText("赞");
				activity_member_mood_details_zan_tv1.setText("赞");
			}
			if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			
		}
	};
	
	/*取消心情点赞*/
	private class CancelMemberMoodPraiseThread implements Runnable{

		/**
		 * Sends the stored goodId with the post id. Success means the server now reports the post
		 * as not praised.
		 */
		@Override
		public void run() {
			Message message = new Message();
			Bundle bundle = new Bundle();
			if(queryService == null){
				queryService = new MemberFriendsQueryServiceImpl(mood_context);
			}
			MemberBreast breast = new MemberBreast();
			breast = queryService.memberCancleMoodPraise(memberBreast.getGoodId(),memberBreast.getId());
			memberBreast.setPraise(breast.isPraise());
			memberBreast.setGoodId(breast.getGoodId());
			if(!memberBreast.isPraise()){	
				bundle.putString("result", "success");
			}else{	
				bundle.putString("result", "error");
			}
			message.setData(bundle);
			CancelMemberMoodPraiseHandle.sendMessage(message);
		}
		
	}
	
	 //取消用户心情点赞线程
	private Handler CancelMemberMoodPraiseHandle = new Handler(){
		// On success both copies switch to the plain look, and the viewer's name is removed from
		// the praise text.
		public void handleMessage(Message msg){
			Bundle bundle = msg.getData();
			String result = bundle.getString("result");
			if("success".equals(result)){
				activity_member_mood_details_zan_tv.setText("赞");	
				activity_member_mood_details_zan_tv1.setText("赞");	
				activity_member_mood_details_zan_bt.setBackgroundDrawable(getResources().getDrawable(R.drawable.comment_zan_new_pressup));
				activity_member_mood_details_praise.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_blue_tou_bg));
				
				activity_member_mood_details_zan_bt1.setBackgroundDrawable(getResources().getDrawable(R.drawable.comment_zan_new_pressup));
				activity_member_mood_details_praise1.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_blue_tou_bg));
				
				/* 取消点赞，判断是否需要更改赞信息列表内容*/
				List<String> nameList = new ArrayList<String>();
				String praiseMan = null;
				// Names equal to the viewer's nickname, or user name when there is no nickname,
				// are blanked, and the rest are rejoined. Example: "amy,bob" with nickname "amy"
				// and count 2 becomes "bob" with count 1, showing "bob等1人".
				if(!StringUtil.isNull(memberBreast.getPraiseMan())){
					String[] name = memberBreast.getPraiseMan().split(",");
					for (int i = 0; i < name.length; i++) {
						if(!StringUtil.isNull(CommonConstant.MEMBER_INFO.getNickName())){ //会员昵称
							if(name[i].equals(CommonConstant.MEMBER_INFO.getNickName())){
								name[i] = "";
							}
						}else if(!StringUtil.isNull(CommonConstant.MEMBER_INFO.getUserName())){ //用户名
							if(name[i].equals(CommonConstant.MEMBER_INFO.getUserName())){
								name[i] = "";
							}
						}
						nameList.add(name[i]);
					}
					if(nameList != null && nameList.size() >0){
						for (int i = 0; i < nameList.size(); i++) {
							if(!StringUtil.isNull(nameList.get(i))){
								if(!StringUtil.isNull(praiseMan)){
									praiseMan = praiseMan+","+nameList.get(i);
								}else{
									praiseMan = nameList.get(i);
								}
							}
						}
					}
					// A trailing comma is removed as well. The count drops only when it is at
					// least 1, so it never goes negative.
					if(!StringUtil.isNull(praiseMan)){
						if(praiseMan.substring(praiseMan.length()-1, praiseMan.length()).equals(",")){
							praiseMan = praiseMan.substring(0, praiseMan.length()-1);
						}
					}
					
					memberBreast.setPraiseMan(praiseMan);
					if(memberBreast.getGoodCount() != null && memberBreast.getGoodCount() >= 1){
						memberBreast.setGoodCount(memberBreast.getGoodCount()-1);
					}	
				}
				// The praise row stays visible only when names remain and the count is above zero.
				if (!StringUtil.isNull(memberBreast.getPraiseMan())
						&& !StringUtil.isNull(String.valueOf(memberBreast.getGoodCount()))
						&& memberBreast.getGoodCount() > 0) {
					adapter_member_mood_details_zan_info.setVisibility(View.VISIBLE);
					adapter_member_mood_details_zan_info1.setVisibility(View.VISIBLE);
					SpannableString man = new SpannableString(memberBreast.getPraiseMan()+"等" + memberBreast.getGoodCount() + "人");
					man.setSpan(new ForegroundColorSpan(getResources().getColor(
									R.color.activity_member_friend_center_friend_info_tv_bg)), 0,
									man.toString().lastIndexOf("等"),
									Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					man.setSpan(new ForegroundColorSpan(getResources().getColor(
									R.color.activity_member_mood_details_info_tv_bg)), man.toString().lastIndexOf("等"),
									man.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
				
					activity_member_mood_details_praise_info.setText(man);	
					activity_member_mood_details_praise_info1.setText(man);	
				}else{
					adapter_member_mood_details_zan_info.setVisibility(View.GONE);
					adapter_member_mood_details_zan_info1.setVisibility(View.GONE);
				}
				Intent intent = new Intent(mood_context,MemberMoodInfoActivity.class);
				Bundle bundle2 = new Bundle();
				bundle2.putString("result_details", "yes");
				intent.putExtras(bundle2);
				setResult(2, intent);
			}else{
				// On failure the labels go back to "已赞", because the server still reports the
				// praise.
				ToastUtil.showToast(mood_context, "点赞失败，可尝试重试！", Toast.LENGTH_SHORT);
				activity_member_mood_details_zan_tv.setText("已赞");	
				activity_member_mood_details_zan_tv1.setText("已赞");	
			}
			if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			
		}
	};
	
	/*获取会员心情回复评论线程*/
	private class GetMemberMoodReplayThread implements Runnable{

		/**
		 * Classifies the comment answer: a non-empty list is "success", an empty list is "error",
		 * and null is "timeout". The list is assigned on this worker thread, and the handler reads
		 * it.
		 */
		@Override
		public void run() {
			Message message = new Message();
			Bundle bundle = new Bundle();
			memberBreastAdvisorList = new ArrayList<MemberBreastAdvisors>();
			if(queryService == null){
				queryService = new MemberFriendsQueryServiceImpl(mood_context);
			}
			memberBreastAdvisorList = queryService.queryMoodDetailReplay(moodId);
			if(memberBreastAdvisorList != null && memberBreastAdvisorList.size() > 0){	
				bundle.putString("result", "success");
			}else if(memberBreastAdvisorList != null && memberBreastAdvisorList.size() <= 0){	
				bundle.putString("result", "error");
			}else if(memberBreastAdvisorList == null){
				bundle.putString("result", "timeout");
			}
			message.setData(bundle);
			
			GetMemberMoodReplayHandler.sendMessage(message);
		}
		
	}
	
	/*Adapter 内部类*/
	private class ShowMemberMoodAdapter extends BaseAdapter{
		
		/**
		 * Holds the top-level comments from SortBreastAdvisors, each carrying its reply chain.
		 */
		private List<MemberBreastAdvisors> breastList = null;
		private Context mContext;
		
		/**
		 * Row positions here match indexes in a fresh SortBreastAdvisors result; the click
		 * listeners depend on that.
		 */
		public ShowMemberMoodAdapter(Context context , List<MemberBreastAdvisors> list){
			mContext=context;
			breastList = list;
		}
		@Override
		public int getCount() {
			return breastList!=null && breastList.size()>0 ? breastList.size() : 0;
		}
		@Override
		public Object getItem(int position) {
			return breastList!=null && breastList.size()>0 ? breastList.get(position) : null;
		}
		@Override
		public long getItemId(int position) {
			return breastList!=null && breastList.size()>0 ? position : 0;
		}
		/**
		 * Row views are recycled through the ShowMemberMoodBuffer tag. Every field is therefore
		 * set on every bind, including the hidden states, so nothing from a previous row carries
		 * over.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ShowMemberMoodBuffer moodBuffer = null;
			if(convertView == null){
				convertView = LinearLayout.inflate(mContext, R.layout.adapter_member_mood_details_item, null);
				moodBuffer = new ShowMemberMoodBuffer(convertView);
				convertView.setTag(moodBuffer);
			}else{
				moodBuffer = (ShowMemberMoodBuffer) convertView.getTag();
			}
			/*设置头像*/
			if(StringUtil.isNull(breastList.get(position).getMemberPhoto())){ //设置默认头像
				moodBuffer.adapter_member_replay_photo.setBackgroundResource(R.drawable.member_photo);
			}else{
				String url = ActivityUtil.changeImageUrl(mood_context, MemberMoodDetailsActivity.class, breastList.get(position).getMemberPhoto());
				
				/*判断动态设置头像，是否加载完成
				 * 图片在设置成功后，其tag为：图片url+",true"
				 */
				
				String tag = url+",true";
				if(!tag.equals(String.valueOf(moodBuffer.adapter_member_replay_photo.getTag()))){
					moodBuffer.adapter_member_replay_photo.setImageResource(R.drawable.member_photo);
					CommonConstant.downloadImage.addTask(url, moodBuffer.adapter_member_replay_photo);
				}
				//设置工作线程开始工作
				CommonConstant.downloadImage.doTask(MemberMoodDetailsActivity.class.getName());
			}
			/*设置昵称*/
			if(!StringUtil.isNull(breastList.get(position).getMemberNickName())){
				moodBuffer.adapter_member_replay_name.setText(breastList.get(position).getMemberNickName());
			}else if(!StringUtil.isNull(breastList.get(position).getMemberUserName())){
				moodBuffer.adapter_member_replay_name.setText(breastList.get(position).getMemberUserName());
			}else{
				moodBuffer.adapter_member_replay_name.setText("无名氏");
			}
			
			/*设置添加时间*/
			if(!StringUtil.isNull(breastList.get(position).getAddTime())){
				moodBuffer.adapter_member_replay_time.setText(breastList.get(position).getAddTime());
			}else{
				moodBuffer.adapter_member_replay_time.setText("时间：无");
			}
			
			//设置回复内容
 			SpannableString replaycontent = FaceConversionUtil.getInstace().
					getExpressionString(mContext, breastList.get(position).getContent());
			moodBuffer.adapter_member_replay_content.setText(replaycontent);
			
 			// Rows with replies get a new MemberReplayAdapter built with this row's index. Rows
 			// without replies clear the nested adapter and hide it, so a recycled row does not
 			// show another comment's replies.
 			if (breastList.get(position).getAdvisorsList() != null && breastList.get(position).getAdvisorsList().size()>0) {
				moodBuffer.adapter_member_mood_replay_ll.setVisibility(View.VISIBLE);
				MemberReplayAdapter replayAdapter = new MemberReplayAdapter(mContext, position, breastList.get(position).getAdvisorsList());
				moodBuffer.adapter_member_mood_replay_replaylv.setAdapter(replayAdapter);
			}else{
				moodBuffer.adapter_member_mood_replay_replaylv.setAdapter(null);
				moodBuffer.adapter_member_mood_replay_ll.setVisibility(View.GONE);
			}
			
			/*属于自己的心情不能回复*/
			if(!String.valueOf(CommonConstant.MEMBER_INFO.getMemId()).equals(String.valueOf(breastList.get(position).getMemberId()))){
				moodBuffer.adapter_member_replay_ll.setVisibility(View.VISIBLE);
				moodBuffer.adapter_member_replay_ll.setTag(position);
				moodBuffer.adapter_member_replay_ll.setOnClickListener(adapter_member_replay_bt_listener);//回复评论监听
			}else{
				moodBuffer.adapter_member_replay_ll.setVisibility(View.GONE);
			}
			/*添加点击事件*/
			moodBuffer.adapter_member_replay_photo.setTag(position);
			moodBuffer.adapter_member_replay_name.setTag(position);
			moodBuffer.adapter_member_replay_photo.setOnClickListener(adapter_member_replay_photo_listener);
			moodBuffer.adapter_member_replay_name.setOnClickListener(adapter_member_replay_photo_listener);
			return convertView;
		}
		
		/*ListView的缓存内容*/
		class ShowMemberMoodBuffer{
			/**
			 * View holder cached in the row tag so findViewById runs only once per inflated row.
			 */
			private ImageView adapter_member_replay_photo ; //用户头像
			private TextView adapter_member_replay_name; //昵称
			private TextView adapter_member_replay_time; //添加时间
			private LinearLayout adapter_member_replay_ll;//回复按钮
			private TextView adapter_member_replay_content; //回复内容
			private LinearLayout adapter_member_mood_replay_ll; //回复评论列表
			private MeasuredListView adapter_member_mood_replay_replaylv;
			
			public ShowMemberMoodBuffer(View convertView){
				adapter_member_replay_photo = (ImageView) convertView.findViewById(R.id.adapter_member_replay_photo);
				adapter_member_replay_name = (TextView) convertView.findViewById(R.id.adapter_member_replay_name);
				adapter_member_replay_time = (TextView) convertView.findViewById(R.id.adapter_member_replay_time);
				adapter_member_replay_ll = (LinearLayout) convertView.findViewById(R.id.adapter_member_replay_ll);
				adapter_member_replay_content = (TextView) convertView.findViewById(R.id.adapter_member_replay_content);
				adapter_member_mood_replay_ll =  (LinearLayout) convertView.findViewById(R.id.adapter_member_mood_replay_ll);
				adapter_member_mood_replay_replaylv = (MeasuredListView) convertView.findViewById(R.id.adapter_member_mood_replay_replaylv);
			}
		}
		
	}
	
	/*点击回复*/
 	private int num;
	/**
	 * num, replayMember and commcemtReplayId describe the pending reply: the parent comment's row
	 * index, the member being answered, and the comment or reply id being answered.
	 * AddReplayMoodCommentThread and its handler read them later.
	 */
	private Member replayMember = null;
	private int commcemtReplayId;

	/**
	 * Reads the row index from the tag and rebuilds the sorted list to find that comment. The
	 * comment's author becomes the reply target and the comment's id the answered id. If the
	 * author has no name at all, the state is set but no popup opens.
	 */
	private OnClickListener adapter_member_replay_bt_listener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			comment_flag = "member_replay";
			num =  Integer.parseInt(String.valueOf(v.getTag()));
			replayMember = new Member();
			List<MemberBreastAdvisors> advisorsList = SortBreastAdvisors(memberBreastAdvisorList);
			
			replayMember.setMemId(advisorsList.get(num).getMemberId());
			replayMember.setUserName(advisorsList.get(num).getMemberUserName());
			replayMember.setNickName(advisorsList.get(num).getMemberNickName());
			commcemtReplayId = advisorsList.get(num).getId();
			if(!StringUtil.isNull(advisorsList.get(num).getMemberNickName())){
				setReplayMoodPopuWindow(advisorsList.get(num).getMemberNickName());
			}else if(!StringUtil.isNull(advisorsList.get(num).getMemberUserName())){
				setReplayMoodPopuWindow(advisorsList.get(num).getMemberUserName());
			}else if(!StringUtil.isNull(advisorsList.get(num).getMemberRemarkName())){
				setReplayMoodPopuWindow(advisorsList.get(num).getMemberRemarkName());
			}
			
		}
	};
	
	/*点击回复所有的头像或者姓名进入个人空间*/
	private OnClickListener adapter_member_replay_photo_listener = new OnClickListener(){
		// Opens the member page for the viewer's own comments and the friend page for everyone
		// else's, using the tagged row index.
		@Override
		public void onClick(View v) {
			num = Integer.parseInt(String.valueOf(v.getTag()));	
			List<MemberBreastAdvisors> advisorsList = SortBreastAdvisors(memberBreastAdvisorList);
			Intent intent = new Intent();
			if(String.valueOf(CommonConstant.MEMBER_INFO.getMemId()).equals(String.valueOf(advisorsList.get(num).getMemberId()))){
				Bundle bundle = new Bundle();
				intent.setClass(mood_context, MemberDataActivity.class);
				bundle.putInt("memberId", advisorsList.get(num).getMemberId());
				intent.putExtras(bundle);
			}else{
				intent.setClass(mood_context, MemberFriendDataActivity.class);
				intent.putExtra("friendId",advisorsList.get(num).getMemberId());
			}
			startActivity(intent);
		}
	};
	
	//回复评论列表Adapter
	private class MemberReplayAdapter extends BaseAdapter{
		/**
		 * Shows one comment's reply chain; gposition is the parent comment's index in the sorted
		 * list.
		 */
		private Context mContext;
		private int gposition;
		private List<MemberBreastAdvisors> replayList; 
		
		public MemberReplayAdapter(Context c, int gposition , List<MemberBreastAdvisors> replayList){
			this.mContext = c;
			this.gposition = gposition;
			this.replayList = replayList;
		}
		@Override
		public int getCount() {
			return replayList.size();
		}
		
		@Override
		public Object getItem(int position) {
			return replayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds each line as small HTML with links named by href: 'username' for the writer,
		 * 'text' for the word "回复", and 'singstar' for the member answered. Names are escaped with
		 * TextUtils.htmlEncode before being inserted.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;

			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.adapter_friend_ring_replay, null);

				viewHolder.textView = (TextView) convertView.findViewById(R.id.adapter_friend_ring_replay_tv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
				StringBuilder actionText = new StringBuilder();
				
				String usedName;
				if(!StringUtil.isNull(replayList.get(position).getMemberNickName())){
					usedName = replayList.get(position).getMemberNickName();
				}else if (!StringUtil.isNull(replayList.get(position).getMemberUserName())) {
					usedName = replayList.get(position).getMemberUserName();
				}else if (!StringUtil.isNull(replayList.get(position).getMemberRemarkName())) {
					usedName = replayList.get(position).getMemberRemarkName();
				}else{
					usedName = "无名氏";
				}
				
				SpannableString replaycontent = FaceConversionUtil.getInstace().
						getExpressionString(mContext, replayList.get(position).getContent());
				
				// Only items of type "advisors" with a replayAdvisorId show "A回复B"; other items
				// show just the writer's name.
				if(replayList.get(position).getReplayAdvisorId() != null && "advisors".equals(replayList.get(position).getAdvisorType())){
					actionText.append("<a style=\"text-decoration:none;\" href='username'>"+TextUtils.htmlEncode(usedName) + "</a>");
					actionText.append("<a style=\"text-decoration:none;\" href='text'>"+ "回复" +"</a>");
					if(!StringUtil.isNull(replayList.get(position).getReplyNickName())){
						actionText.append("<a style=\text-decoration:none;\" href='singstar'>"+ TextUtils.htmlEncode(replayList.get(position).getReplyNickName())+"</a>");
					}else if (!StringUtil.isNull(replayList.get(position).getReplyMemberName())) {
						actionText.append("<a style=\text-decoration:none;\" href='singstar'>"+ TextUtils.htmlEncode(replayList.get(position).getReplyMemberName())+"</a>");
					}else{
						actionText.append("<a style=\text-decoration:none;\" href='singstar'>无名氏</a>");
					}
				}else{
					actionText.append("<a style=\"text-decoration:none;\" href='username'>"+TextUtils.htmlEncode(usedName) + "</a>");
				}
				
				viewHolder.textView.setText(Html.fromHtml(actionText.toString()));
				// Tapping a line sets the hint. Only if the line was written by someone else does
				// it also become the reply target: num takes the parent index and commcemtReplayId
				// this reply's id, so the answer joins the same chain.
				viewHolder.textView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!StringUtil.isNull(replayList.get(position).getMemberNickName())) {
							et_sendmessage.setHint("回复" + replayList.get(position).getMemberNickName()+ ":");
						} else if (!StringUtil.isNull(replayList.get(position).getMemberUserName())) {
							et_sendmessage.setHint("回复" + replayList.get(position).getMemberUserName()+ ":");
						} else {
							et_sendmessage.setHint("回复无名氏");
						}
						if(!String.valueOf(CommonConstant.MEMBER_INFO.getMemId()).equals(String.valueOf(replayList.get(position).getMemberId()))){
							comment_flag = "member_replay";
							num =  gposition;
							replayMember = new Member();
							replayMember.setMemId(replayList.get(position).getMemberId());
							replayMember.setNickName(replayList.get(position).getMemberNickName());
							replayMember.setUserName(replayList.get(position).getMemberUserName());
							commcemtReplayId = replayList.get(position).getId();
							initPopuWindow(gposition, position);
						}

					}
				});
				// setMovementMethod must run before the text is read back, because it makes the
				// TextView store its text as a Spannable; the cast two lines below depends on
				// that.
				viewHolder.textView.setMovementMethod(LinkMovementMethod.getInstance());
				CharSequence text = viewHolder.textView.getText();
				int ends = text.length();
				Spannable spannable = (Spannable) viewHolder.textView.getText();
				URLSpan[] urlspan = spannable.getSpans(0, ends, URLSpan.class);
				// The text is copied and all spans are cleared. Each URLSpan from Html.fromHtml is
				// then replaced over the same range by a MyclickSpan, so taps run in-app actions
				// instead of opening the href as a URL.
				SpannableStringBuilder stylesBuilder = new SpannableStringBuilder(text); // 这里的text是textView中原有的文字信息
				stylesBuilder.clearSpans();
				for (URLSpan url : urlspan) {
					if (replayList != null && replayList.get(position).getMemberId() != null) {
						MyclickSpan myURLSpan = new MyclickSpan(url.getURL(),mContext,viewHolder.textView, gposition,position,replayList.get(position).getMemberId(),replayList.get(position).getReplyMemberId());
						stylesBuilder.setSpan(myURLSpan, spannable.getSpanStart(url),spannable.getSpanEnd(url),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				} 
				// The reply text follows after "："; its content is appended after the name links,
				// so it carries no link span.
				viewHolder.textView.setText(stylesBuilder.append("：").append(replaycontent));

			return convertView;
		}
		
		/**
		 * Holds the single TextView of a reply line for reuse.
		 */
		class ViewHolder {
			TextView textView;
		}
		
	};
	
	/**
	 * Link span for a reply line; content holds the href name that was replaced ("username",
	 * "singstar" or "text").
	 */
	class MyclickSpan extends ClickableSpan {
		private int gposition;
		private int position;
		private TextView textview;
		private Context context;
		private String content;
		/**
		 * The id and replayId arguments are accepted but not stored; onClick looks the members up
		 * again through gposition and position.
		 */
		public MyclickSpan(String content,Context context,TextView textview,int gposition , int position , int id , int replayId) {
			this.content = content;
			this.context = context;
			this.textview = textview;
			this.gposition = gposition;
			this.position = position;
		}
		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false); /** 设置是否显示下划线 */
			if (content.equals("username")) {
				ds.setColor(getResources().getColor(R.color.activity_member_friend_center_friend_info_tv_bg));
			} else if(content.equals("singstar")){
				ds.setColor(getResources().getColor(R.color.activity_member_friend_center_friend_info_tv_bg));
			}else {
				ds.setColor(getResources().getColor(R.color.activity_member_friend_center_sign_tv_bg));
			}
		}

		@Override
		public void onClick(View widget) {
			textview.setClickable(false);
			et_sendmessage.setText("");
			if(selectPopupWindow != null || selectPopupWindow.isShowing()){  //popuWindow关闭
				selectPopupWindow.dismiss();
			}
			// The reply list is taken again from a fresh sorted tree, so gposition and position
			// must still match the adapter's order.
			List<MemberBreastAdvisors> replayList = SortBreastAdvisors(memberBreastAdvisorList).get(gposition).getAdvisorsList();
			// "username" opens the reply writer's profile and "singstar" opens the profile of the
			// member answered; each uses the member page for the viewer and the friend page
			// otherwise. The "text" link does nothing more.
			if (content.equals("username")) {
				Intent intent = new Intent();
				if(!String.valueOf(replayList.get(position).getMemberId()).equals(String.valueOf(CommonConstant.MEMBER_INFO.getMemId())) ){
					intent.putExtra("friendId", replayList.get(position).getMemberId());
					intent.setClass(mood_context, MemberFriendDataActivity.class);
				}else{
					Bundle bundle = new Bundle();
					bundle.putInt("memberId", replayList.get(position).getMemberId());
					intent.putExtras(bundle);
					intent.setClass(mood_context, MemberDataActivity.class);
				}
				startActivity(intent);
			} else if(content.equals("singstar")){
				Intent intent = new Intent();
				if(!String.valueOf(replayList.get(position).getReplyMemberId()).equals(String.valueOf(CommonConstant.MEMBER_INFO.getMemId())) ){
					intent.putExtra("friendId", replayList.get(position).getReplyMemberId());
					intent.setClass(mood_context, MemberFriendDataActivity.class);
				}else{
					Bundle bundle = new Bundle();
					bundle.putInt("memberId", replayList.get(position).getReplyMemberId());
					intent.putExtras(bundle);
					intent.setClass(mood_context, MemberDataActivity.class);
				}
				startActivity(intent);
			}
		}
	}

	/*确认删除的监听*/
	
	//点击 取消 - 不删除
	private OnClickListener doalog_cancle_delete_member_mood_flag_linear = new OnClickListener(){

		// Closes the confirmation dialog without deleting.
		@Override
		public void onClick(View v) {
				if(deleteMemberMood != null || deleteMemberMood.isShowing()){
					deleteMemberMood.dismiss();
				}
		}
		
	};
	
	//点击 确定 - 删除
	private OnClickListener doalog_determine_delete_member_mood_flag_linear = new OnClickListener(){

		// Starts the delete request and closes the dialog; the result arrives in
		// DeleteMemberMoodHandler.
		@Override
		public void onClick(View v) {
			/*判断删除心情*/
			Thread thread = new Thread(new DeleteMemberMoodThread());
			thread.start();
			if(deleteMemberMood != null || deleteMemberMood.isShowing()){
				deleteMemberMood.dismiss();
			}
			
		}
		
	};
	
	/*删除会员心情*/
	private class DeleteMemberMoodThread implements Runnable{

		/**
		 * The boolean from the service decides between "success" and "error"; there is no separate
		 * timeout case.
		 */
		@Override
		public void run() {
			Message message = new Message();
			Bundle bundle = new Bundle();
			if(queryService == null){
				queryService = new MemberFriendsQueryServiceImpl(mood_context);
			}
			boolean deleteBool = queryService.deleteMemberMood(moodId);
			if(deleteBool){
				bundle.putString("result", "success");
			}else{
				bundle.putString("result", "error");
			}
			message.setData(bundle);
			DeleteMemberMoodHandler.sendMessage(message);
		}	
	}
	
	//重新加载-点击
	private OnClickListener reload_tv_click_listener = new OnClickListener() {
		// Retry after a failure. Because bool persists, a browse that was already counted is not
		// added again.
		@Override
		public void onClick(View v) {
			GetPageData();
		}
	};
	
	/*评论心情线程*/
	private Handler AddMoodCommentHandler = new Handler(){
		// On success the new comment is shown locally. The header is added if no adapter exists
		// yet, which means the list was empty before.
		public void handleMessage(Message msg){
			Bundle bundle  = msg.getData();
			String result = bundle.getString("result");
			if("success".equals(result)){
				if(moodAdapter == null){
					activity_member_mood_details_list.addHeaderView(headView);
				}
				activity_member_mood_details_ll1.setVisibility(View.GONE);
				activity_member_mood_details_list.setVisibility(View.VISIBLE);
				// The counter text is read back and increased by one to reflect the new comment
				// without reloading. The capped "999+" text stays as it is.
				String countText = activity_member_mood_details_browse_tv.getText().toString();
				// Example: "12" becomes "13".
				if(!"999+".equals(countText)){
					int num = Integer.parseInt(countText);
					activity_member_mood_details_browse_tv.setText(String.valueOf(num+1));
				}
				// advisors comes back from the worker and is filled here with the viewer's details
				// and the post author as the member answered. Its type is set to "advisor", so
				// SortBreastAdvisors treats it as a top-level comment.
				advisors.setMemberId(CommonConstant.MEMBER_INFO.getMemId());
				advisors.setMemberUserName(CommonConstant.MEMBER_INFO.getUserName());
				advisors.setMemberNickName(CommonConstant.MEMBER_INFO.getNickName());
				advisors.setMemberPhoto(CommonConstant.MEMBER_INFO.getMemberPhoto());
				advisors.setContent(replayContent);
				advisors.setReplyMemberId(moodMember.getMemId());
				advisors.setReplyMemberName(moodMember.getUserName());
				advisors.setReplyNickName(moodMember.getNickName());
				advisors.setAddTime(DateUtil.ToStringTime(1, new Date()));
				advisors.setAdvisorType("advisor");
				if(memberBreastAdvisorList == null){
					memberBreastAdvisorList = new ArrayList<MemberBreastAdvisors>();
				}
				// The comment is appended to the flat list and the adapter is rebuilt, so the new
				// row appears at the end with the same order SortBreastAdvisors gives elsewhere.
				memberBreastAdvisorList.add(advisors);
				moodAdapter = new ShowMemberMoodAdapter(mood_context,SortBreastAdvisors(memberBreastAdvisorList));
				activity_member_mood_details_list.setAdapter(moodAdapter);
				
				Intent intent = new Intent(mood_context,MemberMoodInfoActivity.class);
				Bundle bundle2 = new Bundle();
				bundle2.putString("result_details", "yes");
				intent.putExtras(bundle2);
				// Code 2 with result_details "yes" marks the post as changed for the caller.
				setResult(2, intent);
				ToastUtil.showToast(mood_context, "心情评论成功", Toast.LENGTH_SHORT);
			}else{
				ToastUtil.showToast(mood_context, "心情评论失败，请重试！", Toast.LENGTH_SHORT);
			}
			if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}	
	};
	
	/*用于修改用户心情，即评论用户心情线程内容*/
	private MemberBreastAdvisors advisors = null;
	/**
	 * advisors and replayContent pass data from AddMoodCommentThread to AddMoodCommentHandler.
	 * replayContent is set in the constructor on the main thread, and advisors is set by the
	 * worker.
	 */
	private String replayContent = null;
	
	/*添加评论心情*/
	private class AddMoodCommentThread implements Runnable{
		/**
		 * Stores the text in the shared field so the handler can put it into the local comment
		 * object.
		 */
		public AddMoodCommentThread(String content){
			replayContent = content;
		}

		/**
		 * Success requires a returned object whose isReplayAdvisor flag is true.
		 */
		@Override
		public void run() {
			Message message = new Message();
			Bundle bundle = new Bundle();
			if(queryService == null){
				queryService = new MemberFriendsQueryServiceImpl(mood_context);
			}
			advisors = queryService.memberAddMoodComment(moodId,replayContent);
			if(advisors != null && advisors.isReplayAdvisor()){	
				bundle.putString("result", "success");
			}else{	
				bundle.putString("result", "error");
			}
			message.setData(bundle);
			AddMoodCommentHandler.sendMessage(message);
		}
		
	}
	
	/*用于修改用户心情，回复评论用户心情内容*/
	private MemberBreastAdvisors breastAdvisors = null;
	/**
	 * breastAdvisors and commentContent pass the new reply from AddReplayMoodCommentThread to
	 * AddReplayMoodCommentHandler in the same way.
	 */
	private String commentContent = null;
	
	/*回复用户心情评论*/
	private Handler AddReplayMoodCommentHandler = new Handler(){
		// On success the reply is added to the parent comment at index num. SortBreastAdvisors
		// returns the same objects the adapter holds, so changing the reply list here also changes
		// what later binds show.
		public void handleMessage(Message msg){
			Bundle bundle = msg.getData();
			String result = bundle.getString("result");
			if("success".equals(result)){
				List<MemberBreastAdvisors> advisorsList = SortBreastAdvisors(memberBreastAdvisorList);
				// With existing replies, the new one is appended and the chain is rebuilt through
				// SortAdvisorsBreastAdvisors. It keeps only items linked to the comment id through
				// replayAdvisorId, so the server's replayAdvisorId decides where the reply
				// appears.
				if(advisorsList.get(num).getAdvisorsList() != null && advisorsList.get(num).getAdvisorsList().size()> 0){
					advisorsList.get(num).getAdvisorsList().add(breastAdvisors);
					advisorsList.get(num).setAdvisorsList(SortAdvisorsBreastAdvisors(advisorsList.get(num).getId(), advisorsList.get(num).getAdvisorsList()));
				}else{
					List<MemberBreastAdvisors> advisorsList2 = new ArrayList<MemberBreastAdvisors>();
					advisorsList2.add(breastAdvisors);
					advisorsList.get(num).setAdvisorsList(advisorsList2);
				}
				
				MemberReplayAdapter replayAdapter = new MemberReplayAdapter(mood_context, num, advisorsList.get(num).getAdvisorsList());
				// The header takes list position 0, so comment num sits at position num+1 and its
				// child index is num+1-firstVisible. Example: num 2 with first visible position 1
				// gives child 2.
				int position = num-(activity_member_mood_details_list.getFirstVisiblePosition()-1);
				View view = activity_member_mood_details_list.getChildAt(position);
				LinearLayout member_mood_replay_ll = (LinearLayout) view.findViewById(R.id.adapter_member_mood_replay_ll);
				MeasuredListView listview = (MeasuredListView) view.findViewById(R.id.adapter_member_mood_replay_replaylv);
				// Only the visible row's nested list gets a new adapter; the outer adapter is not
				// rebuilt.
				listview.setAdapter(replayAdapter);
				if (member_mood_replay_ll.getVisibility() == View.GONE) {
					member_mood_replay_ll.setVisibility(View.VISIBLE);
				}
				
				Intent intent = new Intent(mood_context,MemberMoodInfoActivity.class);
				Bundle bundle2 = new Bundle();
				bundle2.putString("result_details", "yes");
				intent.putExtras(bundle2);
				setResult(2, intent);

				// The reply joins the flat list only after the view update, so later sorts include
				// it.
				if(memberBreastAdvisorList != null){
					memberBreastAdvisorList.add(breastAdvisors);
				}
				
			}else{
				ToastUtil.showToast(mood_context, "心情评论失败，请重试！", Toast.LENGTH_SHORT);
			}
			if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}
	};
	
	/*回复用户心情评论线程*/
	private class AddReplayMoodCommentThread implements Runnable{
		/**
		 * Stores the text in the shared field read by run.
		 */
		public AddReplayMoodCommentThread(String content){
			commentContent = content;
		}

		@Override
		public void run() {
			Message message = new Message();
			Bundle bundle = new Bundle();
			if(queryService == null){
				queryService = new MemberFriendsQueryServiceImpl(mood_context);
			}
			breastAdvisors = queryService.memberAddReplayMoodComment(replayMember,moodId,commcemtReplayId,commentContent);
			if(breastAdvisors != null && breastAdvisors.isReplayAdvisor() && breastAdvisors.getId() != null){	
				bundle.putString("result", "success");
			}else{	
				bundle.putString("result", "error");
			}
			message.setData(bundle);
			AddReplayMoodCommentHandler.sendMessage(message);
		}
		
	}
	
	//发送按钮监听函数
	private OnClickListener btn_send_listener = new OnClickListener() {
				// Sends only when there is a network connection, comment_flag is set and the text
				// is not blank. The flag picks a top-level comment or a reply and is cleared once
				// the thread starts, so the next send needs a new comment or reply tap.
				@Override
				public void onClick(View v) {
					if(ActivityUtil.checkNetWork(mood_context)){
						String content;
						if(!StringUtil.isNull(comment_flag)){
							content = et_sendmessage.getText().toString();
							if(!StringUtil.isNull(content) && !content.trim().isEmpty()){

								if(progressDialog == null){
									progressDialog = new ProgressDialog(mood_context);   
								}
								progressDialog.setMessage("正在提交信息，请稍后");   
								progressDialog.show(); 
								if("member_mood".equals(comment_flag)){
									Thread thread = new Thread(new AddMoodCommentThread(content));//评论心情线程_获取数据
									thread.start();
									comment_flag = null;
								}else if("member_replay".equals(comment_flag)){
									Thread thread = new Thread(new AddReplayMoodCommentThread(content));//回复心情线程_获取数据
									thread.start();
									comment_flag = null;
								}
								// The input is cleared and the popup closed right away; the result
								// toast comes from the handler.
								et_sendmessage.setText("");
								if(selectPopupWindow != null || selectPopupWindow.isShowing()){  //popuWindow关闭
									selectPopupWindow.dismiss();
								}
							}else{
								ToastUtil.showToast(mood_context, "回复内容不能为空哦！", Toast.LENGTH_SHORT);
							}
						}
					}else{
						ToastUtil.showToast(mood_context, "网络连接失败！", Toast.LENGTH_SHORT);
					}
				}
	};
	
	
	/**
	 * Empties the comment list, unregisters the activity, and drops the in-memory images cached
	 * under this class name, keyed as "className-url". System.gc is only a hint to the runtime.
	 */
	@Override
	protected void onDestroy() {	
		if(memberBreastAdvisorList != null && memberBreastAdvisorList.size() > 0){
			memberBreastAdvisorList.removeAll(memberBreastAdvisorList);
			memberBreastAdvisorList = null;
		}
		ExitUtil.getInstance().deleteActivity(this); 
		//清除客户端内存里面的数据，但是磁盘里面的数据未清除
		List<String> urlList =  CommonConstant.cacheImgUrlList.get(MemberMoodDetailsActivity.class.getName());
		if(urlList != null && urlList.size() > 0){
			for (int i = 0; i < urlList.size(); i++) {
				String url = new StringBuilder(MemberMoodDetailsActivity.class.getName()).append("-").append(urlList.get(i)).toString();
				CommonConstant.downloadImage.deleteImageMemoryCache(url);
			}
		}	
		System.gc();
		super.onDestroy();
	}
}
