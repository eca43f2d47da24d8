/*
 * A screen where a logged-in user gives a business a 1–5 star score and a comment of up to 50
 * characters, then submits it. onCreate reads the business id from the launching intent and
 * creates one empty SocietyComment. The star listeners set its score, and the submit listener
 * checks the input, adds the text and id, and starts AddSoicetyCommentRunnable on a new thread.
 * That runnable calls the service and posts "success" or "error" to sendSocietyCommentHandler,
 * which reports the outcome and returns to the caller on success. sComment is written on the UI
 * thread and read by the worker thread.
 */
package cn.welsavik.control.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.view.LoadStateView;
import cn.welsavik.pojo.SocietyComment;
import cn.welsavik.service.SocietyCommentQueryService;
import cn.welsavik.service.impl.SocietyCommentQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.zan_society.R;

public class SocietyCommentAddActivity extends BaseActivity {
	
	/**
	 * Holds the activity itself, used for toasts, the network check, the login intent and the
	 * service call made on the worker thread.
	 */
	private Context context;
	
	
	// 获取评论的businessId
	private int businessId;
	/**
	 * Created anew on each submission inside the runnable, not in onCreate.
	 */
	private SocietyCommentQueryService societyCommentQueryService;
	/**
	 * Its score stays null until a star is tapped, and a null score blocks submission; the comment
	 * text and business id are set only when the user submits.
	 */
	private SocietyComment sComment;
	
	private LinearLayout title_left_li;
	private LinearLayout title_right_li;
	
	private LinearLayout society_add_comment_socre_li1;
	private LinearLayout society_add_comment_socre_li2;
	private LinearLayout society_add_comment_socre_li3;
	private LinearLayout society_add_comment_socre_li4;
	private LinearLayout society_add_comment_socre_li5;
	
	private ImageView society_add_comment_socre_iv1;
	private ImageView society_add_comment_socre_iv2;
	private ImageView society_add_comment_socre_iv3;
	private ImageView society_add_comment_socre_iv4;
	private ImageView society_add_comment_socre_iv5;
	
	private EditText society_add_comment_content_et;
	private TextView society_add_comment_content_limit;
	
	// 加载效果
	private LoadStateView loadStateView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before any listener can run, because every handler and listener reads it.
		context = this;
		setContentView(R.layout.activity_society_add_comment);
		ExitUtil.getInstance().addActivity(this);
		// registerView must run first, because bindListener attaches listeners to the views it
		// looks up.
		registerView();
		bindListener();
		// 获取businessId
		Intent intent = getIntent();
		// getInt returns 0 when the key is absent, so a missing id is sent as business 0;
		// getExtras() must not be null here.
		businessId = intent.getExtras().getInt("businessId");
		// 初始化SocietyComment
		sComment = new SocietyComment();
	}
	
	
	/*
	 * 注册控件
	 */
	private void registerView(){
		title_left_li = (LinearLayout) findViewById(R.id.comment_title_left_ll);
		title_right_li = (LinearLayout) findViewById(R.id.comment_title_right_ll);
		
		society_add_comment_socre_li1 = (LinearLayout) findViewById(R.id.society_add_comment_socre_li1);
		society_add_comment_socre_li2 = (LinearLayout) findViewById(R.id.society_add_comment_socre_li2);
		society_add_comment_socre_li3 = (LinearLayout) findViewById(R.id.society_add_comment_socre_li3);
		society_add_comment_socre_li4 = (LinearLayout) findViewById(R.id.society_add_comment_socre_li4);
		society_add_comment_socre_li5 = (LinearLayout) findViewById(R.id.society_add_comment_socre_li5);
		
		society_add_comment_socre_iv1 = (ImageView) findViewById(R.id.society_add_comment_socre_iv1);
		society_add_comment_socre_iv2 = (ImageView) findViewById(R.id.society_add_comment_socre_iv2);
		society_add_comment_socre_iv3 = (ImageView) findViewById(R.id.society_add_comment_socre_iv3);
		society_add_comment_socre_iv4 = (ImageView) findViewById(R.id.society_add_comment_socre_iv4);
		society_add_comment_socre_iv5 = (ImageView) findViewById(R.id.society_add_comment_socre_iv5);
		
	    society_add_comment_content_et = (EditText) findViewById(R.id.society_add_comment_content_et);
	    society_add_comment_content_limit = (TextView) findViewById(R.id.society_add_comment_content_limit);
	    
	    loadStateView = (LoadStateView) findViewById(R.id.loadStateView);
	}
	
	/*
	 * 绑定控件事件
	 */
	private void bindListener(){
		title_left_li.setOnClickListener(title_left_li_listener);
		title_right_li.setOnClickListener(society_add_comment_btn_listener);
		society_add_comment_content_et.addTextChangedListener(comment_limit_watcher);
		
		society_add_comment_socre_li1.setOnClickListener(society_add_comment_socre_li1_listener);
		society_add_comment_socre_li2.setOnClickListener(society_add_comment_socre_li2_listener);
		society_add_comment_socre_li3.setOnClickListener(society_add_comment_socre_li3_listener);
		society_add_comment_socre_li4.setOnClickListener(society_add_comment_socre_li4_listener);
		society_add_comment_socre_li5.setOnClickListener(society_add_comment_socre_li5_listener);
		
	}
	
	
	
	/*
	 * 服务处理返回
	 */
	 private Handler sendSocietyCommentHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// The loader stops first, whatever the outcome, because it was started when the
			// request was submitted.
			loadStateView.stopLoad();
			
			String result = msg.getData().getString("result");
			// Any value other than "success", including a missing key, takes the failure branch.
			if(!StringUtil.isNull(result) && "success".equals(result)){
				Toast.makeText(context, "添加评论成功！", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				// Result code 1 with an empty intent tells the calling screen that a comment was
				// added.
				SocietyCommentAddActivity.this.setResult(1,intent);
				SocietyLowBussinessInfoActivity.activityFlag = "yes";
				
				SocietyCommentAddActivity.this.onBackPressed();
			}else{
				// A failure toast is chosen by the connectivity at this moment: if the network
				// check passes, the service is reported as failing; otherwise a network error is
				// shown.
				boolean isNetworkOk = ActivityUtil.checkNetWork(context);
				if(isNetworkOk){
					Toast.makeText(context, "添加评论失败！", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(context, "网络链接失败！", Toast.LENGTH_SHORT).show();
				}
				
			}
			
			
			super.handleMessage(msg);
		}
		 
	 };
	 
	 
	 
	 /*
	 * 添加评论标题返回按钮事件监听类
	 */
	private OnClickListener title_left_li_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// No result is set on this path, so the caller receives the default cancelled result.
			SocietyCommentAddActivity.this.onBackPressed();
		}
	};
	
	
	private OnClickListener society_add_comment_btn_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			//获取内容
			String content = society_add_comment_content_et.getText().toString().trim();
			
			// Without stored member info or a member id, the login screen opens instead, and
			// nothing is validated or sent.
			if(CommonConstant.MEMBER_INFO!=null && CommonConstant.MEMBER_INFO.getMemId()!=null){
				// Checks run in order and stop at the first failure: score, then empty text after
				// trimming, then emoji. For example, a content of "   " trims to "" and gives the
				// enter-comment toast.
				if(sComment.getCommentScore() == null){
					Toast.makeText(context, "请您为本店评分！", Toast.LENGTH_SHORT).show();
				}else if(StringUtil.isNull(content)){
					Toast.makeText(context, "请输入评论信息！", Toast.LENGTH_SHORT).show();
				}else if(StringUtil.checkEmoji(content)){
					Toast.makeText(context, "对不起，您输入的信息不符合我们的要求！暂不可输入表情符！", Toast.LENGTH_SHORT).show();
				}else{
					// The loader is shown before the thread starts, and the handler hides it when
					// the service call returns.
					loadStateView.startLoad();
					sComment.setComment(content);
					sComment.setBussinessId(businessId);
					// The service call runs off the main thread; its result comes back only
					// through the handler message.
					Thread workThread = new Thread(new AddSoicetyCommentRunnable());
					workThread.start();
				}
			}else{
				Intent intent = new Intent();
				intent.setClass(context, LoginNewActivity.class);
				startActivity(intent);
			}
		}
	};
	
	
	private class AddSoicetyCommentRunnable implements Runnable{

		@Override
		public void run() {
			
			// 进行服务调用
			societyCommentQueryService = new SocietyCommentQueryServiceImpl();
			boolean result = false;
			// Reads the same sComment the UI thread writes, so a star tapped during the call
			// changes the object being sent.
			result = societyCommentQueryService.addSocietyComment(context, sComment);
		    // 将返回的消息发到Handler中
			Message message = new Message();
		    Bundle bundle = new Bundle();
			// The boolean is turned into the string the handler compares against "success".
			if(result){
				bundle.putString("result", "success");
			}else{
				bundle.putString("result", "error");
			}
		    message.setData(bundle);
		    // The handler was created on the main thread when the activity was built, so
		    // handleMessage runs there and may touch views.
		    sendSocietyCommentHandler.sendMessage(message);
		}
		
		
	}
	
	
	/*
	 * 评论字数限制监听类
	 */
	private TextWatcher comment_limit_watcher = new TextWatcher() {

		// Filled in by onTextChanged before afterTextChanged runs for the same edit, so it always
		// holds the latest text.
		private CharSequence temp;// 变化后的文本
		private int selectionStart;
		private int selectionEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The caret is read before any trimming so it can be put back afterwards.
			selectionStart = society_add_comment_content_et.getSelectionStart();
			selectionEnd = society_add_comment_content_et.getSelectionEnd();
			// Shows the characters left. For example, 47 characters show "3", and a 51st character
			// shows "-1" until the excess is removed.
			int number = 50 - temp.length();
			society_add_comment_content_limit.setText(""+number);
			if (temp.length() > 50) {
				// Removes the one character before the caret, which is the character just typed
				// when typing at the caret.
				s.delete(selectionStart - 1, selectionEnd);
				int tempSelection = selectionStart;
				// Setting the text fires this watcher again, and the length check runs once more
				// on the new text.
				society_add_comment_content_et.setText(s);
				society_add_comment_content_et.setSelection(tempSelection);
			}
		}
	};
	
	
	/**
	 * Tapping star n fills stars 1 to n, clears the rest, and sets the score to n. A later tap
	 * replaces both the images and the score, so a rating can be raised or lowered.
	 */
	private OnClickListener society_add_comment_socre_li1_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			society_add_comment_socre_iv1.setImageResource(R.drawable.star_pressdown);
			society_add_comment_socre_iv2.setImageResource(R.drawable.star_pressup);
			society_add_comment_socre_iv3.setImageResource(R.drawable.star_pressup);
			society_add_comment_socre_iv4.setImageResource(R.drawable.star_pressup);
			society_add_comment_socre_iv5.setImageResource(R.drawable.star_pressup);
			// Setting any score clears the first submit check.
			sComment.setCommentScore(1);
		}
		
	};
	
	/**
	 * Two stars filled, score 2.
	 */
	private OnClickListener society_add_comment_socre_li2_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			society_add_comment_socre_iv1.setImageResource(R.drawable.star_pressdown);
			society_add_comment_socre_iv2.setImageResource(R.drawable.star_pressdown);
			society_add_comment_socre_iv3.setImageResource(R.drawable.star_pressup);
			society_add_comment_socre_iv4.setImageResource(R.drawable.star_pressup);
			society_add_comment_socre_iv5.setImageResource(R.drawable.star_pressup);
			sComment.setCommentScore(2);
		}
	};
	
	/**
	 * Three stars filled, score 3.
	 */
	private OnClickListener society_add_comment_socre_li3_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			society_add_comment_socre_iv1.setImageResource(R.drawable.star_pressdown);
			society_add_comment_socre_iv2.setImageResource(R.drawable.star_pressdown);
			society_add_comment_socre_iv3.setImageResource(R.drawable.star_pressdown);
			society_add_comment_socre_iv4.setImageResource(R.drawable.star_pressup);
			society_add_comment_socre_iv5.setImageResource(R.drawable.star_pressup);
			sComment.setCommentScore(3);
		}
	};
	
	/**
	 * Four stars filled, score 4.
	 */
	private OnClickListener society_add_comment_socre_li4_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			society_add_comment_socre_iv1.setImageResource(R.drawable.star_pressdown);
			society_add_comment_socre_iv2.setImageResource(R.drawable.star_pressdown);
			society_add_comment_socre_iv3.setImageResource(R.drawable.star_pressdown);
			society_add_comment_socre_iv4.setImageResource(R.drawable.star_pressdown);
			society_add_comment_socre_iv5.setImageResource(R.drawable.star_pressup);
			sComment.setCommentScore(4);
			
		}
		
	};
	
	/**
	 * All five stars filled, the highest score.
	 */
	private OnClickListener society_add_comment_socre_li5_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			society_add_comment_socre_iv1.setImageResource(R.drawable.star_pressdown);
			society_add_comment_socre_iv2.setImageResource(R.drawable.star_pressdown);
			society_add_comment_socre_iv3.setImageResource(R.drawable.star_pressdown);
			society_add_comment_socre_iv4.setImageResource(R.drawable.star_pressdown);
			society_add_comment_socre_iv5.setImageResource(R.drawable.star_pressdown);
			sComment.setCommentScore(5);
			
		}
		
	};
	

	
	
}
