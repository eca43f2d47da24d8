/*
 * Collects feedback text and a contact value from the user. Tapping the right title row runs
 * feedBackThread, which validates both inputs on the UI thread and, if they pass, starts
 * sendFeedBackThread. That runnable's message reaches sendFeedBackHandler on the main thread,
 * which toasts the outcome and closes the screen on success.
 */
package cn.welsavik.control.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

public class FeedBackActivity extends BaseActivity {

	/**
	 * 界面控件
	 */
	private LinearLayout title_left_ll;
	private LinearLayout title_right_ll;
	private Button title_left_btn;
	private Button title_right_btn;
	private TextView title_tv;
	private EditText contentEdt;
	private EditText contactNum;

	/**
	 * 传递变量
	 */
	private Context context;

	/**
	 * 监听器
	 */
	private View.OnClickListener title_left_ll_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	private View.OnClickListener title_right_ll_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			feedBackThread();
		}
	};

	/**
	 * Handler
	 */
	private Handler sendFeedBackHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String result = bundle.getString("result");
			if (!StringUtil.isNull(result) && "success".equals(result)) {
				ToastUtil.showToast(context, "提交成功,感谢您的反馈", 0);
				onBackPressed();
			} else {
				ToastUtil.showToast(context, "提交失败", 0);
			}
		}
	};

	// ---------------------------------------------------------------------------------------------

	/**
	 * 生命周期方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with deleteActivity in onDestroy, so each created instance is removed again when
		// it is destroyed.
		ExitUtil.getInstance().addActivity(this);
		setContentView(R.layout.activity_feedback);
		context = this;
		registerView();
		bingListener();
		initTitle();
	}

	@Override
	protected void onDestroy() {
		ExitUtil.getInstance().deleteActivity(this);
		System.gc();
		super.onDestroy();
	}

	/**
	 * 注册界面控件
	 */
	private void registerView() {
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title_right_ll = (LinearLayout) findViewById(R.id.title_right_ll);
		title_left_btn = (Button) findViewById(R.id.title_left);
		title_right_btn = (Button) findViewById(R.id.title_right);
		title_tv = (TextView) findViewById(R.id.title_tv);
		contentEdt = (EditText) findViewById(R.id.activity_feedback_content_edt);
		contactNum = (EditText) findViewById(R.id.activity_feedback_contact_edt);
	}

	/**
	 * 绑定监听器
	 */
	private void bingListener() {
		title_left_ll.setOnClickListener(title_left_ll_listener);
		title_right_ll.setOnClickListener(title_right_ll_listener);
	}

	/**
	 * 初始化标题
	 */
	private void initTitle() {
		title_left_btn.setBackgroundResource(R.drawable.title_back);
		// The right title row is hidden by default in the shared title layout only as far as this
		// call shows; here it is made visible and labelled, and its click listener is bound in
		// bingListener.
		title_right_ll.setVisibility(View.VISIBLE);
		title_right_btn.setText("提交");
		title_tv.setText("意见反馈");
	}

	// ---------------------------------------------------------------------------------------------
	/**
	 * 自定义方法
	 */

	/**
	 * 反馈
	 */
	private void feedBackThread() {
		// Both inputs are trimmed first, so text made only of spaces counts as empty.
		String content = contentEdt.getText().toString().trim();
		String contact = contactNum.getText().toString().trim();
		// 检查是否有内容缺失
		if (TextUtils.isEmpty(content)) {
			ToastUtil.showToast(context, "请输入内容", 0);
		} else if (TextUtils.isEmpty(contact)) {
			ToastUtil.showToast(context, "请输入联系方式", 0);
		} else if (!isCorrectInput(contact)) {
			ToastUtil.showToast(context, "请输入正确的联系方式", 0);
		} else {
			/**
			 * 提交
			 */
			Thread thread = new Thread(new sendFeedBackThread());
			thread.start();
		}
	}

	/**
	 * Accepts a contact that StringUtil judges a mobile number or an email, or any digit string
	 * shorter than 12 characters. For example, "12345678" passes by the digit rule, while a
	 * 12-digit string fails that rule. Empty input never reaches here because feedBackThread
	 * rejects it first.
	 */
	private boolean isCorrectInput(String contact) {
		if (StringUtil.isMobileNum(contact) || StringUtil.isEmail(contact)
				|| (TextUtils.isDigitsOnly(contact) && contact.length() < 12)) {
			return true;
		}
		return false;
	}

	// ---------------------------------------------------------------------------------------------

	/**
	 * 功能线程
	 */
	private class sendFeedBackThread implements Runnable {

		@Override
		public void run() {
			Bundle bundle = new Bundle();
			Message message = new Message();
			bundle.putString("result", "success");
			message.setData(bundle);
			// The message goes to the main-thread handler; this thread never touches views itself.
			sendFeedBackHandler.sendMessage(message);
		}
	}
}
