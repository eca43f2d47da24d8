/*
 * Lets a member type a short mood text and publish it. The send button checks the text and, if the
 * network check passes, shows a progress dialog and starts SendMoodThread. That thread calls the
 * friends query service off the UI thread and posts a result string to SendMoodHandle. The handler
 * closes the dialog and, on success, returns result code 1 with a "yes" extra before finishing;
 * otherwise it shows a failure toast. Leaving with unsent text, by the title back area or the Back
 * key, opens a confirm dialog whose positive button (request code 42) leaves the page.
 */
package cn.welsavik.control.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.service.MemberFriendsQueryService;
import cn.welsavik.service.impl.MemberFriendsQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.util.dialog.DialogListener;
import cn.welsavik.util.dialog.SimpleDialogFragment;
import cn.welsavik.zan_society.R;

/**
 * 会员发布心情页面
 */
public class MemberMoodReleaseActivity extends BaseActivity implements DialogListener.ISimpleDialogListener {
	/**
	 * Holds this activity, so the anonymous listeners, the worker thread and the handler can use
	 * it as a Context.
	 */
	private Context release_context;
	private TextView title;
	private LinearLayout title_left_ll;
	private EditText release_mood_content;
	private Button release_mood_content_send;
	/**
	 * Created on the first send and reused on later sends, so repeated taps do not build new
	 * dialogs.
	 */
	private ProgressDialog progressDialog = null;
	//会员好友查询服务类
	private MemberFriendsQueryService friendsQueryService;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_member_mood_release);
		release_context = this;
		ExitUtil.getInstance().addActivity(this);
		registerView();
		bindListener();
	}

	/**
	 * 获取控件实例并展示
	 */
	private void registerView(){
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title = (TextView) findViewById(R.id.title_tv);
		release_mood_content = (EditText) findViewById(R.id.release_mood_content);
		release_mood_content_send = (Button) findViewById(R.id.release_mood_content_send);
		setPageShow();
	}
	
	/**
	 * 设置控件的显示
	 */
	private void setPageShow(){
		title_left_ll.setVisibility(View.VISIBLE);
		title.setText("发布心情");
		title.setTextSize(18f);
	}
	
	/**
	 * 绑定监听器
	 */
	private void bindListener(){
		title_left_ll.setOnClickListener(title_left_ll_listener);
		release_mood_content_send.setOnClickListener(release_mood_content_send_listener);
	}
	
	/**
	 * 顶部左边返回按钮监听器
	 */
	private OnClickListener title_left_ll_listener = new OnClickListener() {
		public void onClick(View v) {
			String content = release_mood_content.getText().toString();
			// Text that is null, empty or only whitespace counts as nothing to lose, so the page
			// closes at once without asking.
			if(StringUtil.isNull(content) || TextUtils.isEmpty(content.trim())){
				onBackPressed();
			}else{
				setTheme(R.style.DefaultLightTheme);
				setTheme(R.style.DefaultLightTheme);
				// Request code 42 is the value onPositiveButtonClicked checks before going back.
				SimpleDialogFragment.createBuilder(release_context,getSupportFragmentManager())
				.setTitle("提示:")
				.setMessage("心情还未发布，确定取消吗？")
				.setPositiveButtonText("确定")
				.setNegativeButtonText("取消")
				.setRequestCode(42)
				.setTag("custom-tag")
				.show();
			}
		}
	};
	
	/**
	 * 发布心情的按钮监听器
	 */
	private OnClickListener release_mood_content_send_listener = new OnClickListener() {
		public void onClick(View v) {
			String content = release_mood_content.getText().toString();
			if(StringUtil.isNull(content) || TextUtils.isEmpty(content.trim())){
				ToastUtil.showToast(release_context, "发布内容不能为空！", Toast.LENGTH_SHORT);
			}else if(content.length() > 150){
				ToastUtil.showToast(release_context, "发布内容已超过150字，请重新输入！", Toast.LENGTH_SHORT);
			}else{
				ReleaseMood(content);
			}
		}
	};
	
	/**
	 * 去发布心情
	 */
	private void ReleaseMood(String content){
		// With no network the text stays in the field and only a toast is shown.
		if(ActivityUtil.checkNetWork(release_context)){
			if(progressDialog == null)
				progressDialog = new ProgressDialog(release_context);
			progressDialog.setMessage("正在提交信息，请稍后");
			progressDialog.show();
			Thread thread = new Thread(new SendMoodThread(content));
			thread.start();
		}else{
			ToastUtil.showToast(release_context, getResources().getString(R.string.network_failure), Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * 后台线程向后台发送心情数据
	 */
	private class SendMoodThread implements Runnable{	
		private String content = null;

		public SendMoodThread(String c){
			content = c;
		}
		@Override
		public void run() {
			Message message = new Message();
			Bundle bundle = new Bundle();
			// The service is created lazily on the worker thread and kept in the field for later
			// sends.
			if(friendsQueryService == null)
				friendsQueryService = new MemberFriendsQueryServiceImpl(release_context);
			String result = friendsQueryService.releaseMemberMood(content);
			// Only "true" maps to success and "time_out" to timeout; null maps to error. Any other
			// non-null string leaves "result" unset, which the handler also treats as failure.
			if(!StringUtil.isNull(result) && "true".equals(result)){
				bundle.putString("result", "success");
			}else if(!StringUtil.isNull(result) && "time_out".equals(result)){
				bundle.putString("result", "timeout");
			}else if(StringUtil.isNull(result)){
				bundle.putString("result", "error");
			}
			message.setData(bundle);
			SendMoodHandle.sendMessage(message);
		}
	}
	
	/**
	 * Built during field setup on the main thread, so handleMessage runs on the UI thread, where
	 * dismissing the dialog and finishing are allowed.
	 */
	private Handler SendMoodHandle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			// "timeout", "error" and a missing result all fall through to the same failure toast.
			if("success".equals(result)){
				Intent intent = new Intent(release_context, MemberMoodInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("result", "yes");
				intent.putExtras(bundle);
				// Result code 1 plus the "yes" extra tells the caller a new mood was published.
				setResult(1,intent);
				finish();
			}else{
				ToastUtil.showToast(release_context, "心情发布失败！", Toast.LENGTH_SHORT);
			}
		}
	};
	
	/**
	 * 监听按钮返回事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 如果返回按钮被按下
			String content = release_mood_content.getText().toString();
			if(StringUtil.isNull(content) || TextUtils.isEmpty(content.trim())){
				onBackPressed();
			}else{
				setTheme(R.style.DefaultLightTheme);
				SimpleDialogFragment.createBuilder(release_context,getSupportFragmentManager())
				.setTitle("提示:")
				.setMessage("心情还未发布，确定取消吗？")
				.setPositiveButtonText("确定")
				.setNegativeButtonText("取消")
				.setRequestCode(42)
				.setTag("custom-tag")
				.show();
			}
			// Returning true consumes Back, so the system does not also close the page while the
			// confirm dialog is up.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Activity销毁前的操作
	 */
	@Override
	protected void onDestroy() {
		// Unregisters this activity from the receiver's list and from the exit registry before the
		// base teardown.
		NetCheckeReceiver.ehList.remove(this);
		ExitUtil.getInstance().deleteActivity(this);
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// Only the discard dialog with code 42 closes the page; other request codes are ignored.
		if(requestCode == 42){
			onBackPressed();
		}
		
	}

	/**
	 * Choosing cancel does nothing here, so the typed text stays in the field.
	 */
	@Override
	public void onNegativeButtonClicked(int requestCode) {
		
	}
	
}
