/*
 * Runs the first step of password recovery: the user enters a phone number, requests an SMS code,
 * then submits the code, and on success the phone and code are handed to
 * LoginResetPasswordActivity. Each network call runs on its own worker thread, which calls
 * MemberAddService and posts a Bundle with a "result" string to a Handler that updates the UI. A
 * get-code click starts a chain: the phone check thread, its handler, then the code-sending thread
 * and its handler, which starts a countdown. The listeners, threads and handlers all share
 * verifyPhone and verifyCode, which the text watchers keep in sync, along with the flags
 * isVerified and isResend.
 */
package cn.welsavik.control.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.service.MemberAddService;
import cn.welsavik.service.impl.MemberAddServiceImpl;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.FileUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

/**
 * 找回密码页
 * 
 * */
public class LoginForgotPasswordActivity extends BaseActivity {
	/**
	 * Static reference to the most recently created instance, assigned in onCreate.
	 */
	public static LoginForgotPasswordActivity forgot_instance;
	/**
	 * 上下文对象
	 * */
	private Context forgot_context;
	/**
	 * 会员服务
	 * */
	private MemberAddService addService;

	/**
	 * 标题栏title
	 * */
	private TextView title;
	/**
	 * 回退键
	 * */
	private LinearLayout title_left_ll;
	/**
	 * 手机号输入框
	 * */
	private EditText forgot_password_phone;
	/**
	 * Clear button for the phone field. The phone watcher shows it only while the field has text.
	 */
	private LinearLayout forgot_password_phone_delete;

	/**
	 * 获取验证码
	 * */
	private EditText forgot_password_get_yanzheng_et;
	/**
	 * Starts the phone check and code request. Its label also shows the resend countdown.
	 */
	private Button forgot_password_get_yanzheng_bt;

	/**
	 * 下一步
	 * */
	private Button forgot_password_next;

	/**
	 * 页面设置
	 * */
	private void registerView() {
		title = (TextView) findViewById(R.id.title_tv);
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);

		forgot_password_phone = (EditText) findViewById(R.id.forgot_password_phone);
		forgot_password_phone.clearFocus();
		forgot_password_phone.setInputType(InputType.TYPE_CLASS_NUMBER);
		forgot_password_phone_delete = (LinearLayout) findViewById(R.id.forgot_password_phone_delete);

		forgot_password_get_yanzheng_et = (EditText) findViewById(R.id.forgot_password_get_yanzheng_et);
		forgot_password_get_yanzheng_et.clearFocus();
		forgot_password_get_yanzheng_et.setInputType(InputType.TYPE_CLASS_NUMBER);
		forgot_password_get_yanzheng_bt = (Button) findViewById(R.id.forgot_password_get_yanzheng_bt);

		forgot_password_next = (Button) findViewById(R.id.forgot_password_next);
	}

	/**
	 * 页面初始化
	 * */
	private void initializePage() {
		title.setText("找回密码");
		// Hidden at start because the phone field is empty; the phone watcher toggles it after
		// that.
		forgot_password_phone_delete.setVisibility(View.GONE);
	}

	/**
	 * 绑定监听
	 * */
	private void bindListener() {
		title_left_ll.setOnClickListener(title_left_listener);
		
		forgot_password_phone.addTextChangedListener(forgot_password_phone_listener);
		forgot_password_phone_delete.setOnClickListener(forgot_password_phone_delete_listener);
		
		forgot_password_get_yanzheng_et.addTextChangedListener(get_yanzheng_et_listener);
		forgot_password_get_yanzheng_bt.setOnClickListener(get_yanzheng_bt_listener);
		
		forgot_password_next.setOnClickListener(forgot_password_next_listener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);
		this.forgot_context = this;
		forgot_instance = this;
		// Registered with ExitUtil here and removed again in onDestroy.
		ExitUtil.getInstance().addActivity(this);
		// registerView must run after setContentView so findViewById can find the views. It must
		// also run before initializePage and bindListener, which dereference the fields it fills.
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
	 * 标题栏左侧点击事件
	 * */
	private View.OnClickListener title_left_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			LoginForgotPasswordActivity.this.onBackPressed();
		}
	};

	/**
	 * 是否验证通过
	 * */
	private boolean isVerified = false;
	/**
	 * 手机号验证线程回调
	 * */
	private Handler VerifyPhoneHandle = new Handler(){
		// A Handler built with no arguments binds to the thread that creates the activity, so this
		// runs on the UI thread. Only here is it allowed to touch the dialog and the views after
		// the worker finishes.
		public void handleMessage(android.os.Message msg) {
			String result = msg.getData().getString("result");
			// On "yes" the progress dialog stays open and only its text changes, while the code
			// request runs; isResend stays false until the countdown ends or the code request fails.
			if ("yes".equals(result)) {
				isVerified = true;
				progressDialog.setMessage("正在获取验证码……");
				Thread thread = new Thread(new GetVerifyCodeThread());
				thread.start();
			} else if ("no".equals(result)) {
				isVerified = false;
				// Re-enables the get-code button, because no countdown was started.
				isResend = true;
				if(null != progressDialog && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				ToastUtil.showToast(forgot_context, "该手机号还未注册会员！", Toast.LENGTH_SHORT);
			} else {
				isVerified = false;
				isResend = true;
				if(null != progressDialog && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				ToastUtil.showToast(forgot_context, "获取验证码失败！", Toast.LENGTH_SHORT);
			}
		};
	};

	/**
	 * 手机号验证线程
	 * */
	private class VerifyPhoneThread implements Runnable {
		@Override
		public void run() {
			// Lazily creates the service instance that all three worker classes share.
			if (addService == null) {
				addService = new MemberAddServiceImpl();
			}
			Message message = new Message();
			Bundle bundle = new Bundle();
			String isRegister = addService.phoneIsExist(verifyPhone,
					forgot_context);
			// The service answer is mapped: "success" becomes "no" (the handler reports the number
			// is unregistered), "error" becomes "yes" (the code is requested next), and null,
			// empty or any other string becomes "timeout".
			if (!StringUtil.isNull(isRegister)
					&& "success".equals(isRegister)) {
				bundle.putString("result", "no");
			} else if (!StringUtil.isNull(isRegister)
					&& "error".equals(isRegister)) {
				bundle.putString("result", "yes");
			} else {
				bundle.putString("result", "timeout");
			}
			message.setData(bundle);
			VerifyPhoneHandle.sendMessage(message);
		}
	}

	/**
	 * 用户手机号
	 * */
	private String verifyPhone = null;
	/**
	 * 手机号输入框的EditText监听
	 * */
	private TextWatcher forgot_password_phone_listener = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Keeps the clear button's visibility in step with whether the field has text.
			if (s.length() > 0) {
				forgot_password_phone_delete.setVisibility(View.VISIBLE);
			} else {
				forgot_password_phone_delete.setVisibility(View.GONE);
			}
			// verifyPhone takes only text of up to 11 characters with no letters. Anything longer
			// or containing letters is replaced by the last accepted value. For example, with
			// "12345678901" stored, typing a 12th digit makes length 12 > 11, so the field is
			// reset to the 11-digit value.
			if (!StringUtil.isNull(s.toString())) {
				if (!StringUtil.isContainsLetter(s.toString())) {
					if (s.toString().length() > 11) {
						if (!StringUtil.isNull(verifyPhone)) {
							// setText calls onTextChanged again with the earlier value of at most
							// 11 characters, so the nested call only stores the same value again.
							forgot_password_phone.setText(verifyPhone);
						} else {
							verifyPhone = "";
							forgot_password_phone.setText(verifyPhone);
							forgot_password_phone.setHint("请输入您的手机号");
						}
					} else {
						verifyPhone = s.toString();
					}
				} else {
					if (!StringUtil.isNull(verifyPhone)) {
						forgot_password_phone.setText(verifyPhone);
					} else {
						verifyPhone = "";
						forgot_password_phone.setText(verifyPhone);
						forgot_password_phone.setHint("请输入您的手机号");
					}
					ToastUtil.showToast(forgot_context, "请输入正确的手机号！", Toast.LENGTH_SHORT);
				}
			} else {
				// An empty field leaves verifyPhone null. The get-code click and infoVerify then
				// both reject it.
				verifyPhone = null;
				forgot_password_phone.setHint("请输入您的手机号");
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
	 * 输入框删除
	 * */
	private View.OnClickListener forgot_password_phone_delete_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			verifyPhone = null;
			// setText("") also runs the watcher, which likewise sets verifyPhone to null and hides
			// the clear button.
			forgot_password_phone.setText("");
			forgot_password_phone.setHint("请输入您的手机号");
			forgot_password_phone_delete.setVisibility(View.GONE);
		}
	};

	/**
	 * 用户验证码
	 * */
	private String verifyCode = "";
	/**
	 * 验证码的EditText监听
	 * */
	private TextWatcher get_yanzheng_et_listener = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Follows the same pattern as the phone watcher, with a 6-character limit. Unlike the
			// phone field, overlong input here also shows a toast.
			if (!StringUtil.isNull(s.toString())) {
				if (!StringUtil.isContainsLetter(s.toString())) {
					if (s.toString().length() > 6) {
						if (!StringUtil.isNull(verifyCode)) {
							forgot_password_get_yanzheng_et.setText(verifyCode);
						} else {
							forgot_password_get_yanzheng_et.setText(verifyCode);
							forgot_password_get_yanzheng_et.setHint("请输入验证码");
						}
						ToastUtil.showToast(forgot_context, "请输入正确的验证码！",
								Toast.LENGTH_SHORT);
					} else {
						verifyCode = s.toString();
					}
				} else {
					if (!StringUtil.isNull(verifyCode)) {
						forgot_password_get_yanzheng_et.setText(verifyCode);
					} else {
						forgot_password_get_yanzheng_et.setText(verifyCode);
						forgot_password_get_yanzheng_et.setHint("请输入验证码");
					}
					ToastUtil.showToast(forgot_context, "请输入正确的验证码！",
							Toast.LENGTH_SHORT);
				}
			} else {
				// Emptying the field leaves verifyCode null, which infoVerify rejects.
				verifyCode = null;
				forgot_password_get_yanzheng_et.setHint("请输入验证码");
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
	 * Guards the get-code button: set false on click and set true again by a failed phone check,
	 * a failed code request, the countdown finishing, or a successful code check.
	 */
	private boolean isResend = true;
	/**
	 * One dialog is shared by both steps. It is created lazily by whichever button is clicked
	 * first, and its message is changed for each step.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * 获取验证码持续时间
	 * */
	private class MyCountDownTimer extends CountDownTimer {
		/**
		 * Both arguments are in milliseconds: the total duration and the interval between onTick
		 * calls.
		 */
		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			isResend = true;
			forgot_password_get_yanzheng_bt.setText("获取验证码");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 4500 ms remaining shows "4秒后重试".
			forgot_password_get_yanzheng_bt.setText(millisUntilFinished / 1000
					+ "秒后重试");
		}

	}
	/**
	 *验证码获取监听
	 * */
	private View.OnClickListener get_yanzheng_bt_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// While isResend is false, clicks are ignored without any message.
			if (isResend) {
				if (!StringUtil.isNull(verifyPhone)
						&& FileUtil.checkPhoneNum(verifyPhone)) {
					// Cleared before the thread starts, so a second tap cannot launch a parallel
					// request. isVerified is also reset, so Next stays blocked until this new
					// phone check passes.
					isResend = false;
					isVerified = false;
					if (progressDialog == null) {
						progressDialog = new ProgressDialog(
								LoginForgotPasswordActivity.this.forgot_context);
					}
					progressDialog.setMessage("正在验证手机号……");
					progressDialog.show();
					Thread thread = new Thread(new VerifyPhoneThread());
					thread.start();
				} else {
					ToastUtil.showToast(forgot_context,"请输入正确的手机号！",
							Toast.LENGTH_SHORT);
				}
			}
		}
	};
	/**
	 * get验证码线程回调
	 * */
	private Handler GetVerifyCodeHandle = new Handler() {
		// The dialog is closed first in every case, because this handler ends the get-code chain.
		public void handleMessage(android.os.Message msg) {
			String result = msg.getData().getString("result");
			if(null != progressDialog && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			if ("success".equals(result)) {
				ToastUtil.showToast(forgot_context, "验证码获取成功，请您注意查收短信!",
						Toast.LENGTH_SHORT);
				// Counts down 300000 ms (five minutes) with a tick every 1000 ms. isResend stays
				// false until onFinish sets it back to true.
				MyCountDownTimer timer = new MyCountDownTimer(
						300000L, 1000L);
				timer.start();
			} else {
				// On failure the button is enabled again at once, because no countdown runs.
				isResend = true;
				ToastUtil.showToast(forgot_context, "请求网络超时!请您重新获取验证码",
						Toast.LENGTH_SHORT);
			}
		};
	};

	/**
	 * 获取验证码线程
	 * */
	private class GetVerifyCodeThread implements Runnable {
		@Override
		public void run() {
			if (addService == null) {
				addService = new MemberAddServiceImpl();
			}
			Message message = new Message();
			Bundle bundle = new Bundle();
			// Any false return is reported as "error", which the handler shows as a
			// network-timeout message.
			boolean isGet = addService.sendResetCaptcha(verifyPhone,
					forgot_context);
			if (isGet) {
				bundle.putString("result", "success");
			} else {
				bundle.putString("result", "error");
			}
			message.setData(bundle);
			GetVerifyCodeHandle.sendMessage(message);
		}
	}

	/**
	 * Handles the code-check result: "success" opens the reset screen, "error" reports a wrong
	 * code, and any other value, null included, reports a timeout. Neither failure branch changes
	 * isResend, so a running countdown keeps going.
	 */
	private Handler ClidateCodeHandle = new Handler(){
		public void handleMessage(android.os.Message msg) {
			String result = msg.getData().getString("result");
			if(null != progressDialog && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			if("success".equals(result)){
				Intent intent = new Intent(LoginForgotPasswordActivity.this.forgot_context,LoginResetPasswordActivity.class);
				Bundle bundle = new Bundle();
				// The reset screen receives the phone under the key "phone" and the code under the
				// key "code".
				bundle.putString("phone", verifyPhone);
				bundle.putString("code", verifyCode);
				intent.putExtras(bundle);
				startActivity(intent);
				
				// Clears the form for a return to this screen. The setText("") calls run both
				// watchers, which again set verifyPhone and verifyCode to null.
				isResend = true;
				forgot_password_get_yanzheng_bt.setText("获取验证码");
				verifyPhone = null;
				verifyCode = null;
				forgot_password_phone.setText("");
				forgot_password_phone.setHint("请输入您的手机号");
				forgot_password_get_yanzheng_et.setText("");
				forgot_password_get_yanzheng_et.setHint("请输入验证码");
			} else if("error".equals(result)){
				ToastUtil.showToast(forgot_context, "您的验证码输入有误，请查证后再输入!", Toast.LENGTH_SHORT);
			} else{
				ToastUtil.showToast(forgot_context, "请求网络数据超时，请您点击重试!", Toast.LENGTH_SHORT);
			}
		};
	};
	private class ClidateCodeThread implements Runnable {
		@Override
		public void run() {
			if (addService == null) {
				addService = new MemberAddServiceImpl();
			}
			Message message = new Message();
			Bundle bundle = new Bundle();
			// The service string is forwarded unchanged, and the handler decides what it means.
			String result = addService.checkvClidateCode(verifyPhone, verifyCode, forgot_context);
			bundle.putString("result", result);
			message.setData(bundle);
			ClidateCodeHandle.sendMessage(message);
		}
	}
	
	/**
	 * 验证手机号和验证码
	 * */
	private boolean infoVerify(){
		// The checks run in order: a valid phone first, then a phone check that passed
		// (isVerified), then a code of 1 to 6 characters with no letters. Only the first failure
		// produces a toast, and the method returns false in that case.
		boolean isInfo = false;
		if(!StringUtil.isNull(verifyPhone)&&FileUtil.checkPhoneNum(verifyPhone)){
			// isVerified becomes true only through a "yes" from the phone check. Next is therefore
			// refused until a get-code attempt has passed that step.
			if(isVerified){
				if(StringUtil.isNull(verifyCode)||verifyCode.length()>6||StringUtil.isContainsLetter(verifyCode)){
					ToastUtil.showToast(forgot_context, "验证码有误，请重新输入！", Toast.LENGTH_SHORT);
				} else {
					isInfo = true;
				}
			} else {
				ToastUtil.showToast(forgot_context, "请重新获取验证码！", Toast.LENGTH_SHORT);
			}
		} else {
			ToastUtil.showToast(forgot_context, "请输入正确的手机号！", Toast.LENGTH_SHORT);
		}
		return isInfo;
	}
	private View.OnClickListener forgot_password_next_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The code check starts only after the local checks in infoVerify pass. It reuses the
			// shared progress dialog, which ClidateCodeHandle dismisses.
			if(infoVerify()){
				if(progressDialog == null){
					progressDialog = new ProgressDialog(forgot_context);
				}
				progressDialog.setMessage("正在验证验证码……");
				progressDialog.show();
				Thread thread = new Thread(new ClidateCodeThread());
				thread.start();
			}
		}
	};
}
