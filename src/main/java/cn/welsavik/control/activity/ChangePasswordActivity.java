/*
 * Lets a logged-in member change the login password. Three TextWatchers copy the old, new and
 * confirm boxes into oldpasswd, newpasswd and newpasswdagain. The next button validates those
 * fields and starts StartchangePasswdThread, which calls MemberAddService off the UI thread and
 * maps its reply to one of four result keys. StartchangePasswdHandle gets that key on the main
 * thread and toasts the outcome; on success it logs the member out and opens LoginNewActivity. The
 * three string fields are the state shared by the watchers, the click listener and the worker
 * thread.
 */
package cn.welsavik.control.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.service.MemberAddService;
import cn.welsavik.service.impl.MemberAddServiceImpl;
import cn.welsavik.service.impl.MemberXmlUpdateServiceImpl;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.FileUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import com.easemob.chat.EMChatManager;

public class ChangePasswordActivity extends BaseActivity {
	/**
	 * 界面控件
	 */
	private ProgressDialog progressDialog = null;
	private TextView title;
	private LinearLayout title_left_ll;
	private RelativeLayout oldpasswword, newpasswword, newpasswword_again,
			passwordnext;
	private EditText change_old_passwword_et, change_new_passwword_et,
			change_new_passwword_again_et;
	private Button change_password_next;

	/**
	 * 传递变量
	 */
	private MemberAddService addService;
	private Context context;
	/**
	 * Holds the raw service reply written by the worker thread; the handler reads only the mapped
	 * key in the message bundle, never this field.
	 */
	private String result; // 更改密码任务结果
	/**
	 * These three follow their EditText's current text through the watchers; null means
	 * StringUtil.isNull judged the box empty.
	 */
	private String oldpasswd = null;
	private String newpasswd = null;
	private String newpasswdagain = null;
	private String fromActivity;

	/**
	 * 监听器
	 */

	// 点击返回监听
	private View.OnClickListener title_left_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	// 旧密码框监听
	private TextWatcher old_passwword_listener = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// An empty box stores null rather than an empty string, so the null checks in
			// next_listener treat a cleared box as missing; the hint is reset at the same time.
			if (StringUtil.isNull(s.toString())) {
				oldpasswd = null;
				change_old_passwword_et.setHint("请输入您的原密码");
			} else {
				oldpasswd = s.toString();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Must run after registerView, since every view reference is null until then.
	 */
	private void bindListener() {
		title_left_ll.setOnClickListener(title_left_listener);
		change_old_passwword_et.addTextChangedListener(old_passwword_listener);
		change_new_passwword_et.addTextChangedListener(new_passwword_listener);
		change_new_passwword_again_et
				.addTextChangedListener(new_passwword_again_listener);
		change_password_next.setOnClickListener(next_listener);
	}

	int flagnew = 0;

	// 新密码框监听
	private TextWatcher new_passwword_listener = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (StringUtil.isNull(s.toString())) {
				newpasswd = null;
				change_new_passwword_et.setHint("请输入您的新密码(5-15位字符，字母与数字组成)");
			} else {
				newpasswd = s.toString();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	// 再次输入新密码框监听
	private TextWatcher new_passwword_again_listener = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (StringUtil.isNull(s.toString())) {
				newpasswdagain = null;
				change_new_passwword_again_et.setHint("再一次输入您的新密码");
			} else {
				newpasswdagain = s.toString();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	// 点击下一步
	private View.OnClickListener next_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 先判断是否有内容缺失
			if (StringUtil.isNull(oldpasswd) || StringUtil.isNull(newpasswd)
					|| StringUtil.isNull(newpasswdagain)) {

				ToastUtil.showToast(context, "请填写完整", 0);
			} else {// 再判断内容是否合法
				// The format checks read the trimmed EditText text, while equals and the submitted
				// values use the untrimmed fields, so two entries that differ only in surrounding
				// spaces pass the format checks but are compared as different here.
				if (checknewPassWord()) {
					if (checknewPassWordAgain()) {
						if (newpasswd.equals(newpasswdagain)) // 确认密码和新密码一致
						{
							// The dialog is created lazily and reused; the handler dismisses it
							// and sets it to null after a result, so the next submit builds a
							// fresh one.
							if (progressDialog == null) {
								progressDialog = new ProgressDialog(context);
							}
							progressDialog.setMessage("正在提交");
							progressDialog.show();
							// The service call runs on a background thread, and its outcome comes
							// back only through StartchangePasswdHandle.
							Thread changePasswdThread = new Thread(
									new StartchangePasswdThread());
							changePasswdThread.start();
							progressDialog.dismiss();
						} else {
							ToastUtil.showToast(context, "新密码两次输入不一致", 0);
						}
					} else {
						ToastUtil.showToast(context, "请再次输入正确的新密码", 0);
					}
				} else {
					ToastUtil.showToast(context, "请输入正确的新密码", 0);
				}
			}

		}
	};

	// 修改密码任务
	private Handler StartchangePasswdHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data;
			String result;
			data = msg.getData();
			result = data.getString("result");

			// Dismissing first means the dialog does not stay up after any of the outcomes below.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if ("success".equals(result)) {
				ToastUtil.showToast(context, "修改成功", 0);
				/**
				 * 对所有界面的进行注销
				 */
				logoutAll(ChangePasswordActivity.this);
				dealwith();
			} else if ("error".equals(result)) {// 新密码数据库更新失败或环信更新异常
				ToastUtil.showToast(context, "修改失败", 0);
			} else if ("oldPassword_error".equals(result)) {// 旧密码错误
				ToastUtil.showToast(context, "旧密码错误", 0);
			} else {
				ToastUtil.showToast(context, "网络超时", 0);
			}
		}
	};

	// -----------------------------------------------------------------------------------------------

	/**
	 * 生命周期方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		context = this;
		ExitUtil.getInstance().addActivity(this);
		registerView();
		initializePage();
		bindListener();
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
		title = (TextView) findViewById(R.id.title_tv);
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		oldpasswword = (RelativeLayout) findViewById(R.id.change_old_passwword_rl);
		newpasswword = (RelativeLayout) findViewById(R.id.change_new_passwword_rl);
		newpasswword_again = (RelativeLayout) findViewById(R.id.change_new_passwword_again_rl);
		passwordnext = (RelativeLayout) findViewById(R.id.change_password_next_rl);
		change_old_passwword_et = (EditText) findViewById(R.id.change_old_passwword_et);
		change_old_passwword_et.clearFocus();
		change_new_passwword_et = (EditText) findViewById(R.id.change_new_passwword_et);
		change_new_passwword_et.clearFocus();
		change_new_passwword_again_et = (EditText) findViewById(R.id.change_new_passwword_again_et);
		change_new_passwword_again_et.clearFocus();
		change_password_next = (Button) findViewById(R.id.change_password_next);

	}

	// -----------------------------------------------------------------------------------------------

	/**
	 * 自定义方法
	 */

	private void initializePage() {
		title.setText("修改登录密码");
	}

	/**
	 * 检查旧密码输入框
	 * 
	 * @return true 密码符合规定
	 */
	private boolean checkoldPassWord() {
		String passWordText = change_old_passwword_et.getText().toString()
				.trim();
		// FileUtil.checkPassword returns a code, and only code 2 counts as invalid; every other
		// value passes.
		return FileUtil.checkPassword(passWordText) == 2 ? false : true;
	}

	/**
	 * 检查新密码输入框
	 * 
	 * @return true 密码符合规定
	 */
	private boolean checknewPassWord() {
		String passWordText = change_new_passwword_et.getText().toString()
				.trim();
		return FileUtil.checkPassword(passWordText) == 2 ? false : true;
	}

	/**
	 * 检查确认密码输入框
	 * 
	 * @return true 密码符合规定
	 */
	private boolean checknewPassWordAgain() {
		String passWordText = change_new_passwword_again_et.getText().toString()
				.trim();
		return FileUtil.checkPassword(passWordText) == 2 ? false : true;
	}

	/**
	 * 注销登录：本地会员记录标为注销，清除当前会员与小区信息，退出聊天
	 * 
	 * @param activity
	 */
	public void logoutAll(Activity activity) {
		// The member record is marked "logout" and written back through MemberXmlUpdateServiceImpl
		// before the static reference is cleared below; if there is no member, this step is
		// skipped and only the clearing happens.
		if (CommonConstant.MEMBER_INFO != null) {
			CommonConstant.MEMBER_INFO.setLogState("logout");
			new MemberXmlUpdateServiceImpl(activity).updateMemberXml(CommonConstant.MEMBER_INFO);
		}
		// Clears every cached session value held in CommonConstant, then signs out of the
		// EMChatManager chat session.
		CommonConstant.MEMBER_INFO = null;
		CommonConstant.HOUSING_INFO = null;
		CommonConstant.SOCIETY_INFO = null;
		CommonConstant.NOAESPWD = null;
		EMChatManager.getInstance().logout();
	}

	/**
	 * 处理后事
	 */
	protected void dealwith() {
		// Setting empty text fires the watchers, which already set the fields to null; the
		// explicit assignments below leave the same empty state either way.
		change_old_passwword_et.setText("");
		change_new_passwword_et.setText("");
		change_new_passwword_again_et.setText("");
		oldpasswd = null;
		newpasswd = null;
		newpasswdagain = null;
		// Navigation is skipped when the activity is already finishing; the extra tells
		// LoginNewActivity which screen sent the user.
		if (!ChangePasswordActivity.this.isFinishing()) {
			// 跳转
			Intent intent = new Intent(context, LoginNewActivity.class);
			intent.putExtra("fromActivity", "ChangePasswordActivity");
			startActivity(intent);
		}
	}

	/**
	 * 勾选修改密码后触发的线程
	 */
	private class StartchangePasswdThread implements Runnable {
		/**
		 * Runs on the worker thread. memId stays null when the member has no id, and the service
		 * receives the old and new password fields plus the activity as context.
		 */
		public void run() {
			Message res = new Message();
			Bundle bun = new Bundle();
			if (addService == null) {
				addService = new MemberAddServiceImpl();
			}
			String memId = null;
			if (CommonConstant.MEMBER_INFO.getMemId() != null) {
				memId = String.valueOf(CommonConstant.MEMBER_INFO.getMemId());
			}

			result = addService.StartchangePasswd(memId, oldpasswd, newpasswd,
					context);// 提交更改密码
			// Maps service replies to handler keys: "success" and "oldPassword_error" pass through
			// unchanged, "upd_error" and "easemob_error" both become "error", and anything else
			// becomes "timeout".
			if ("success".equals(result)) {
				bun.putString("result", "success");
			} else if ("upd_error".equals(result)
					|| "easemob_error".equals(result)) {// 数据库更新失败或环信更新异常
				bun.putString("result", "error");
			} else if ("oldPassword_error".equals(result)) {// 旧密码错误
				bun.putString("result", "oldPassword_error");
			} else {
				bun.putString("result", "timeout");
			}
			res.setData(bun);
			StartchangePasswdHandle.sendMessage(res);
		}
	}

}
