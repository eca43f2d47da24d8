/*
 * Runs the merchant-member sign-up screen, where the user enters a phone number, password and SMS
 * code. Each 11-character phone entry is checked against the server in the background, and sending
 * a code locks the phone field for a 60-second countdown. After the agreement screen returns
 * "sure", the registration is submitted along with the latest location fix. Worker Runnables call
 * MemberAddService and hand their results to main-thread Handlers, and the fields phoneIsExist,
 * locationInfoMap and mapresult carry state between them. A successful registration then logs into
 * Easemob chat before the member is stored and the app navigates on.
 */
package cn.welsavik.control.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.societyContent.SocietyCheckSelectHousingActivity;
import cn.welsavik.pojo.Member;
import cn.welsavik.pojo.SocietyJoin;
import cn.welsavik.service.MemberAddService;
import cn.welsavik.service.MemberXmlUpdateService;
import cn.welsavik.service.impl.MemberAddServiceImpl;
import cn.welsavik.service.impl.MemberXmlUpdateServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.FileUtil;
import cn.welsavik.util.LocationUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.zan_society.R;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * 商家成员注册Activity
 *
 */
public class MemberBusinessRegistActivity extends BaseActivity {

	private LinearLayout phoneDeleteLl;
	private EditText mobileEdt;
	private EditText pwdEdt;
	private EditText captchaEdt;
	private Button captchaBtn;
	private Context context;
	private PopupWindow pupWindow;
	private ProgressDialog dialog;
	private RelativeLayout bgRl;
	private SocietyJoin business;
	/**
	 * Tri-state as a string: empty while the existence check is pending or after any edit, "true"
	 * when the server reports the number as taken, "false" otherwise; checkMobile refuses both
	 * empty and "true".
	 */
	private String phoneIsExist;
	private Button submitBtn;
	private MemberAddService memberAddService;
	/**
	 * 60000 ms in total with a 1000 ms tick, so the button counts down about sixty times before
	 * unlocking.
	 */
	private static final int COUNT_DONW_TOTAL_TIME = 60000;
	private static final int COUNT_DONW_PER_TIME = 1000;
	/**
	 * Created on first use and reused for later countdowns; onDestroy cancels it so no tick
	 * touches views afterwards.
	 */
	private MyCountDown mc;
	/**
	 * Set by the chat-login callback to "success" or "error" and forwarded to registerMobileHandle
	 * in the message bundle.
	 */
	private String isHX;
	private Button title_left_btn;
	private LinearLayout title_left_ll;// 标题左侧部分
	/**
	 * Stays null until the first accepted location fix; registration only sends lat and lng when
	 * it is non-null.
	 */
	private Map<String, String> locationInfoMap;
	private TextView title_tv;// 标题内容
	private TextView busName;
	/**
	 * Written by the registration worker and read again inside the chat-login callbacks, which
	 * post it to registerMobileHandle.
	 */
	Map<String, String> mapresult;
	private LocationClient locationClient = null;// 声明LocationClient类

	/**
	 * title监听
	 */
	private OnClickListener title_left_ll_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	/**
	 * 获取验证码的按钮监听
	 */
	private OnClickListener captcha_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag keyed by R.drawable.ic_launcher marks a running countdown (non-null while
			// running), so taps during the countdown do nothing; checkMobile also shows its own
			// popup when the number is rejected.
			if (captchaBtn.getTag(R.drawable.ic_launcher) == null
					&& checkMobile(String.valueOf(mobileEdt.getText()))) {
				startGainCaptchaThread(mobileEdt.getText().toString().trim());
			}
		}
	};

	/**
	 * 提交按钮监听
	 */
	private OnClickListener bind_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			submit();
		}
	};

	/**
	 * 删除手机号按钮监听
	 */
	private OnClickListener pwd_delete_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mobileEdt.setText("");
		}
	};
	/**
	 * 关闭软键盘监听
	 */
	private OnClickListener bg_click_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Tapping the background hides the soft keyboard tied to that view's window.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	};

	/**
	 * 手机号码框的监听
	 */
	private TextWatcher mobile_edt_watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// 判断获取验证码按钮的颜色变化
			if (StringUtil.isMobileNum(s.toString().trim())) {
				changeBtn(true);
			} else {
				changeBtn(false);
			}
			// 手机栏中图片的变化
			if (s.length() > 0) {
				if (phoneDeleteLl.getVisibility() == View.GONE) {
					phoneDeleteLl.setVisibility(View.VISIBLE);
				}
			} else {
				if (phoneDeleteLl.getVisibility() == View.VISIBLE) {
					phoneDeleteLl.setVisibility(View.GONE);
				}
			}
			// 验证手机号码
			if (s.length() == 11) {
				Thread thread = new Thread(new YanPhoneIsExistRunnable());
				thread.start();
			}
			// Any edit invalidates the previous lookup, so checkMobile says "try later" until the
			// new answer arrives.
			phoneIsExist = "";// 输入手机号码后，恢复默认值
			// Password and code belong to the old number, so both are cleared on every edit.
			pwdEdt.setText("");// 输入手机号码后，将密码清空
			if (!StringUtil.isNull(captchaEdt.getText().toString().trim())) {
				captchaEdt.setText("");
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_member_regist);
		ExitUtil.getInstance().addActivity(this);
		context = this;
		// The caller must put a SocietyJoin under "business"; initTitle and the registration
		// worker both read it.
		business = (SocietyJoin) getIntent().getExtras().getSerializable(
				"business");
		// Builds the screen and starts location before any user action.
		queryBusinessMethod();

	}

	@Override
	protected void onDestroy() {
		if (mc != null) {
			mc.cancel();
		}
		if (locationClient != null) {
			locationClient.stop();
		}
		ExitUtil.getInstance().deleteActivity(this);
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 12 with extras is handled; "sure" from the agreement screen submits the
		// fields as they are now, anything else shows the not-agreed toast.
		if (resultCode == 12) {// 跳转回来的
			if (data.getExtras() != null) {
				String result = data.getExtras().getString("result");
				if (!StringUtil.isNull(result) && "sure".equals(result)) {
					startBindMobileThread(mobileEdt.getText().toString()
							.trim(), pwdEdt.getText().toString().trim(),
							captchaEdt.getText().toString().trim());
				} else {
					ToastUtil.showToast(context, "您没有同意协议，不能注册！",
							Toast.LENGTH_SHORT);
				}
			}
		}
	}

	/**
	 * 初始化界面并开始定位
	 */
	private void queryBusinessMethod() {
		// Views must be looked up before listeners and title use them; location starts last.
		registerView();
		bingListener();
		initTitle();
		startGetLocation();
	}

	/**
	 * 提交注册信息的线程
	 * 
	 * @param phone
	 *            手机号码
	 * @param password
	 *            密码
	 * @param validateCode
	 *            短信验证码
	 */
	private void startBindMobileThread(String phone, String password,
			String validateCode) {
		// Without a network only a toast appears; with one, a non-cancelable dialog blocks input
		// until registerMobileHandle dismisses it.
		if (ActivityUtil.checkNetWork(context)) {
			dialog = new ProgressDialog(this);
			dialog.setMessage("提交数据中...");
			dialog.setCancelable(false);
			dialog.show();
			Thread queryRecommendthread = new Thread(new registerMobileThread(
					phone, password, validateCode));
			queryRecommendthread.start();
		} else {
			ToastUtil.showToast(context, getResources().getString(
					R.string.network_failure), Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 获取验证码的线程
	 * 
	 * @param phone
	 *            新的手机号码
	 */
	private void startGainCaptchaThread(String phone) {
		// The countdown starts as soon as the send thread starts, whatever the outcome; a failed
		// send only produces a toast from sendGainCaptchaThreadHandler.
		if (ActivityUtil.checkNetWork(context)) {
			Thread queryRecommendthread = new Thread(
					new gainCaptchaThread(phone));
			queryRecommendthread.start();
			startCountDown();
		} else {
			ToastUtil.showToast(context, getResources().getString(
					R.string.network_failure), Toast.LENGTH_SHORT);
		}

	}

	/**
	 * 开始计时
	 */
	private void startCountDown() {
		// Locking the phone field keeps the number fixed while its code is valid, and the keyed
		// tag blocks further send requests.
		changeEdtVisiable(true);
		captchaBtn.setTag(R.drawable.ic_launcher, "start");
		// CountDownTimer.start restarts the same timer from the full 60000 ms.
		if (mc == null) {
			mc = new MyCountDown((long) COUNT_DONW_TOTAL_TIME,
					(long) COUNT_DONW_PER_TIME);
		}
		mc.start();
	}

	/**
	 * 对于界面中的视图进行获取
	 */
	private void registerView() {
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title_left_btn = (Button) findViewById(R.id.title_left);
		title_tv = (TextView) findViewById(R.id.title_tv);
		bgRl = (RelativeLayout) findViewById(R.id.register_business_bg_rl);
		mobileEdt = (EditText) findViewById(R.id.business_member_register_phone_edt);
		pwdEdt = (EditText) findViewById(R.id.business_member_register_password_edt);
		captchaEdt = (EditText) findViewById(R.id.business_member_register_verfiy_et);
		captchaBtn = (Button) findViewById(R.id.business_member_register_captcha_gain_btn);
		busName = (TextView) findViewById(R.id.business_member_register_busname);
		submitBtn = (Button) findViewById(R.id.business_member_register_btn);
		phoneDeleteLl = (LinearLayout) findViewById(R.id.business_member_register_phone_delete_ll);
	}

	/**
	 * 对于界面中的视图进行事件绑定
	 */
	private void bingListener() {
		title_left_ll.setOnClickListener(title_left_ll_listener);
		bgRl.setOnClickListener(bg_click_listener);
		mobileEdt.addTextChangedListener(mobile_edt_watcher);
		phoneDeleteLl.setOnClickListener(pwd_delete_listener);
		captchaBtn.setOnClickListener(captcha_listener);
		// The unkeyed Boolean tag starts as false to match the non-clickable state; changeBtn
		// casts and compares this tag, so it must be set before the first text change.
		captchaBtn.setClickable(false);
		captchaBtn.setTag(false);
		submitBtn.setOnClickListener(bind_listener);
	}

	/**
	 * 初始化Title
	 */
	private void initTitle() {
		title_left_btn.setBackgroundResource(R.drawable.title_back);
		title_tv.setText("商家注册");
		// Shows the merchant title taken from the SocietyJoin passed in by the caller.
		busName.setText("所在商家："+business.getTitle());
	}

	/**
	 * 校验输入并跳转到注册协议
	 */
	private void submit() {
		String mobile = mobileEdt.getText().toString().trim();
		String captcha = captchaEdt.getText().toString().trim();
		String pwdStr = pwdEdt.getText().toString().trim();
		// The checks short-circuit, so only the first failing field shows a popup.
		if (checkMobile(mobile) && checkPwd(pwdStr) && checkCaptcha(captcha)) {
			Intent intent = new Intent(context, RegistAgreementActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("activityFlag", "business");
			intent.putExtras(bundle);
			// Request code 12 opens the agreement screen; the flow continues in onActivityResult.
			startActivityForResult(intent, 12);
		}
	}

	/**
	 * 初始化弹出窗口
	 */
	private void initPopuWindow(String str) {
		View view = View.inflate(this, R.layout.popup_window_check, null);
		// The popup is built once; later calls only replace its text, so the newly inflated view
		// is unused after the first call.
		if (pupWindow == null) {
			pupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, false);
			pupWindow.setTouchable(true);
			// A background drawable lets outside touches dismiss the popup.
			pupWindow.setBackgroundDrawable(new BitmapDrawable());
			pupWindow.setOutsideTouchable(true);
		}
		TextView popup_check_text = (TextView) pupWindow.getContentView()
				.findViewById(R.id.popup_check_text);
		popup_check_text.setText(str);
	}

	/**
	 * 设置发送验证码按钮的颜色变化
	 * 
	 * @param flag
	 */
	private void changeBtn(boolean flag) {
		if (flag) {// 如果是true的话
			// Color and clickability change only when the state flips from the one stored in the
			// tag, e.g. typing a 12th digit after a valid 11-digit number disables the button
			// once.
			if (flag != (Boolean) captchaBtn.getTag()) {
				captchaBtn.setTextColor(getResources().getColor(
						R.color.public_white));
				captchaBtn.setClickable(true);
			}
		} else {
			if (flag != (Boolean) captchaBtn.getTag()) {
				captchaBtn.setTextColor(Color.parseColor("#e7e5e5"));
				captchaBtn.setClickable(false);
			}
		}
		captchaBtn.setTag(flag);

	}

	/**
	 * 设置显示不可见
	 * 
	 * @param flag
	 */
	private void changeEdtVisiable(boolean flag) {
		// true locks the phone field and hides its delete control; false restores both.
		if (flag) {
			mobileEdt.setFocusable(false);
			mobileEdt.setFocusableInTouchMode(false);
			phoneDeleteLl.setVisibility(View.GONE);
		} else {
			mobileEdt.setFocusable(true);
			mobileEdt.setFocusableInTouchMode(true);
			phoneDeleteLl.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 验证手机号码
	 * 
	 * @param mobileStr
	 */
	private boolean checkMobile(String mobileStr) {
		// Order of checks: empty, format, lookup still pending, already registered; e.g. a valid
		// 11-digit number typed before the server answers gets "请稍后重试!".
		boolean flag = true;
		String sign = "";
		if (TextUtils.isEmpty(mobileStr)) {
			sign = "请输入手机号";
			flag = false;
		} else {
			if (!StringUtil.isMobileNum(mobileStr)) {
				sign = "请输入正确的手机号";
				flag = false;
			} else if (StringUtil.isNull(phoneIsExist)) {
				sign = "请稍后重试!";
				flag = false;
			} else if ("true".equals(phoneIsExist)) {
				sign = "该手机号码已被注册!";
				flag = false;
			}
		}
		if (!flag) {
			initPopuWindow(sign);
			// Shows the message in the shared popup anchored below the phone field.
			pupWindow.showAsDropDown(mobileEdt, 0, 0);
		}
		return flag;
	}

	/**
	 * 验证密码
	 * 
	 * @param pwdStr
	 */
	private boolean checkPwd(String pwdStr) {
		String sign = "";
		boolean flag = true;
		if (TextUtils.isEmpty(pwdStr)) {
			sign = "请输入密码";
			flag = false;
		} else {
			// Relies on FileUtil.checkPassword returning 1, 2 or 3 as the inline comments say; any
			// other value leaves flag true and the password passes.
			int result = FileUtil.checkPassword(pwdStr);
			if (result == 1) {// 密码是数字
				sign = "密码不能全为数字!";
				flag = false;
			} else if (result == 2) {// 密码非法
				sign = "格式:5-15 字符,可包含符号@ # $ % & * ?";
				flag = false;
			} else if (result == 3) {// 密码合格
				flag = true;
			}
		}
		if (!flag) {
			initPopuWindow(sign);
			pupWindow.showAsDropDown(pwdEdt, 0, 0);
		}
		return flag;
	}

	/**
	 * 验证验证码
	 * 
	 * @param captcha
	 */
	private boolean checkCaptcha(String captcha) {
		// Only emptiness is checked here; a wrong code comes back from the server as "code_error".
		boolean flag = true;
		String sign = "";
		if (TextUtils.isEmpty(captcha)) {
			sign = "请输入验证码";
			flag = false;
		}
		if (!flag) {
			initPopuWindow(sign);
			pupWindow.showAsDropDown(captchaEdt, 0, 0);
		}
		return flag;
	}

	class MyCountDown extends CountDownTimer {

		public MyCountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕
			// Unlocks the phone field and clears the running tag so captcha_listener accepts the
			// next request.
			changeEdtVisiable(false);
			captchaBtn.setText("获取验证码");
			captchaBtn.setTag(R.drawable.ic_launcher, null);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Whole seconds left, e.g. 42300 ms remaining shows "42秒后重试".
			captchaBtn.setText((millisUntilFinished / 1000) + "秒后重试");
		}
	}

	/**
	 * 验证手机号码是否存在的子线程
	 * 
	 */

	private class YanPhoneIsExistRunnable implements Runnable {
		/**
		 * The service is created lazily and shared by all three workers; the number is read from
		 * the field when the worker runs, not when it was started.
		 */
		public void run() {
			if (memberAddService == null) {
				memberAddService = new MemberAddServiceImpl();
			}
			String result = memberAddService.phoneIsExist(String
					.valueOf(mobileEdt.getText()), context);
			Bundle bundle = new Bundle();
			Message message = new Message();
			bundle.putString("msg", result);
			message.setData(bundle);
			YanPhoneIsExistHandler.sendMessage(message);
		}
	}

	private Handler YanPhoneIsExistHandler = new Handler() {
		public void handleMessage(Message msg) {
			String str = msg.getData().getString("msg");
			// Only the string "error" means already registered; any other answer, null included,
			// is treated as free.
			if ("error".equals(str)) {// 用户已经存在
				phoneIsExist = "true";
			} else {// 用户不存在
				phoneIsExist = "false";
			}
		}
	};

	/**
	 * 用于注册提交的线程
	 * 
	 */

	private class registerMobileThread implements Runnable {
		private String phone;
		private String password;
		private String validateCode;

		public registerMobileThread(String phone, String password,
				String validateCode) {
			this.phone = phone;
			this.password = password;
			this.validateCode = validateCode;
		}

		/**
		 * Builds the Member from the captured phone and password, adding coordinates only if a
		 * location fix was stored, then registers it under the merchant id with the SMS code.
		 */
		public void run() {
			if (memberAddService == null) {
				memberAddService = new MemberAddServiceImpl();
			}
			Member member = new Member();
			member.setPassword(password);
			member.setPhone(phone);
			if (locationInfoMap != null) {
				member.setLat(locationInfoMap.get("lat"));
				member.setLng(locationInfoMap.get("lng"));
			}
			mapresult = memberAddService.registerMemberBusiness(member,business.getId(), validateCode, context);
					// On "success" the returned memberId and memberPassword log into Easemob chat,
					// and both callbacks post the same result map with the login outcome; any
					// other result, including null, is posted without the login flag.
					if (mapresult != null
							&& "success".equals(mapresult.get("flag"))) {
						EMChatManager.getInstance().login(
								mapresult.get("memberId"),
								mapresult.get("memberPassword"),
								new EMCallBack() {
									public void onSuccess() {
										isHX = "success";
										Message message = new Message();
										Bundle bundle = new Bundle();
										bundle.putSerializable("resultMember",
												(Serializable) mapresult);
										bundle.putString("HXlogin", isHX);
										message.setData(bundle);
										registerMobileHandle
												.sendMessage(message);
									}

									public void onProgress(int progress,
											String status) {

									}

									public void onError(int code, String message) {
										isHX = "error";
										Message message2 = new Message();
										Bundle bundle = new Bundle();
										bundle.putSerializable("resultMember",
												(Serializable) mapresult);
										bundle.putString("HXlogin", isHX);
										message2.setData(bundle);
										registerMobileHandle
												.sendMessage(message2);
									}
								});

					} else {
						// 注册未成功，交给Handler提示结果
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putSerializable("resultMember",
								(Serializable) mapresult);
						message.setData(bundle);
						registerMobileHandle.sendMessage(message);
					}
		}
	}

	private Handler registerMobileHandle = new Handler() {
		public void handleMessage(Message msg) {
			// The progress dialog opened in startBindMobileThread is dismissed first, whatever the
			// outcome.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			Map<String, String> map = (Map<String, String>) msg.getData()
					.getSerializable("resultMember");
			String isHX = msg.getData().getString("HXlogin");
			// A null map means no usable server reply; otherwise the "flag" value chooses between
			// the failure toasts and the success path.
			if (map != null) {
				String registerStatus = map.get("flag");
				if ("fail".equals(registerStatus)) {
					ToastUtil.showToast(context, "帐号注册失败!", Toast.LENGTH_SHORT);
				} else if ("code_error".equals(registerStatus)) {
					ToastUtil.showToast(context, "验证码输入错误!", Toast.LENGTH_SHORT);
				} else if ("phone_error".equals(registerStatus)) {
					ToastUtil.showToast(context, "手机已被注册!", Toast.LENGTH_SHORT);
				} else if ("success".equals(registerStatus)) {
					if (map.size() > 0) {
						Member member = new Member();
						member.setMemId(Integer.valueOf(map.get("memberId")));
						member.setUserName(map.get("memberUserName"));
						member.setPassword(map.get("memberPassword"));
						member.setNickName(map.get("memberNickName"));
						// Balance is parsed when present and defaults to 0 when missing or empty.
						if (!StringUtil.isNull(map.get("memberBalance"))) {
							member.setBalance(Integer.parseInt(map
									.get("memberBalance")));
						} else {
							member.setBalance(0);
						}
						member.setRemState("1");
						member.setMemberPhoto(map.get("memberPhoto"));
						member.setArea(map.get("settledArea"));
						// Area and housing ids are set only when their strings pass
						// TextUtils.isDigitsOnly.
						if (TextUtils.isDigitsOnly(map.get("settledAreaId"))) {
							member.setAreaId(Integer.parseInt(map
									.get("settledAreaId")));
						}
						if (TextUtils
								.isDigitsOnly(map.get("settledHousingId"))) {
							member.setHoursingId(Integer.parseInt(map
									.get("settledHousingId")));
						}
						member.setHoursing(map.get("settledHousing"));
						MemberXmlUpdateService memberUpdateXmlService = new MemberXmlUpdateServiceImpl(
								context);
						// The member is saved locally, and only when that succeeds and chat login
						// succeeded does it become the current member.
						boolean flag = memberUpdateXmlService
								.addMemberToXml(member);
						if (flag && "success".equals(isHX)) {
							CommonConstant.MEMBER_INFO = member;
							ToastUtil
									.showToast(context, "注册成功",
											Toast.LENGTH_SHORT);
							// Removes the entries at count-1 and count-2 from ExitUtil, e.g. with
							// count 5 indexes 4 and 3, before opening housing selection.
							int count = ExitUtil.getInstance().getCount();
							for (int i = 1; i < 3; i++) {
								ExitUtil.getInstance()
										.deleteActivity(count - i);
							}
							Intent intent = new Intent(context,
									SocietyCheckSelectHousingActivity.class);
							startActivity(intent);
							finish();
						} else if ("error".equals(isHX)) {
							ToastUtil.showToast(context, "登录失败，请重新登录!",
									Toast.LENGTH_SHORT);
							Intent intent = new Intent(context,
									LoginNewActivity.class);
							startActivity(intent);
							finish();
						}
					} else {
						ToastUtil.showToast(context, "注册失败",
								Toast.LENGTH_SHORT);
					}
				}
			} else {
				ToastUtil.showToast(context, "注册失败", Toast.LENGTH_SHORT);
			}
		}
	};

	/**
	 * 用于获取验证码的线程
	 * 
	 */
	private class gainCaptchaThread implements Runnable {
		private String phone;

		public gainCaptchaThread(String phone) {
			this.phone = phone;
		}

		@Override
		public void run() {
			if (memberAddService == null) {
				memberAddService = new MemberAddServiceImpl();
			}
			// The boolean is turned into "success" or "error" for the handler.
			boolean result = memberAddService.sendCaptcha(phone, context);
			Bundle bundle = new Bundle();
			Message message = new Message();
			if (result) {
				bundle.putString("result", "success");
			} else {
				bundle.putString("result", "error");
			}
			message.setData(bundle);
			sendGainCaptchaThreadHandler.sendMessage(message);
		}
	}

	private Handler sendGainCaptchaThreadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = msg.getData().getString("result");
			// Only a non-empty, non-success result shows a toast; success stays silent because the
			// countdown is already running.
			if (!StringUtil.isNull(result) && !"success".equals(result)) {
				ToastUtil.showToast(context, "获取验证码失败，请您重新获取！",
						Toast.LENGTH_SHORT);
			}
		}
	};

	// 定位监听：实现BDLocationListener接口
	private class LocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// 获取定位类型、定位错误返回码，具体信息可参照类参考中BDLocation类中的说明
				int error = location.getLocType();
				// Only fixes whose type is 61, 65 or 161 are used; any other type leaves
				// locationInfoMap unchanged.
				if (error == 61 || error == 65 || error == 161) {
					locationInfoMap = new HashMap<String, String>();
					// 获取经纬度保留6位小数
					BigDecimal decimal_lat = new BigDecimal(
							location.getLatitude());
					BigDecimal decimal_lng = new BigDecimal(
							location.getLongitude());
					// Rounds half-up to six decimals, e.g. 39.91234567 becomes 39.912346.
					Double double_lat = decimal_lat.setScale(6,
							BigDecimal.ROUND_HALF_UP).doubleValue();
					Double double_lng = decimal_lng.setScale(6,
							BigDecimal.ROUND_HALF_UP).doubleValue();
					String location_province = location.getProvince();
					String location_district = location.getDistrict();
					String city = location.getCity();
					ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
					// 获取代表联网状态的NetWorkInfo对象
					NetworkInfo info = connectMgr.getActiveNetworkInfo();
					// On mobile data the coordinates saved earlier on Wi-Fi are preferred; on
					// Wi-Fi the new fix is saved and used; with no or other networks only the
					// address fields are filled.
					if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
						SharedPreferences sharedPreferences = context
								.getSharedPreferences("location_title", 0);
						String latStr = sharedPreferences.getString(
								"location_lat", "");
						String lngStr = sharedPreferences.getString(
								"location_lng", "");
						if (StringUtil.isNull(latStr)
								|| StringUtil.isNull(lngStr)) {
							locationInfoMap.put("lat",
									String.valueOf(double_lat));
							locationInfoMap.put("lng",
									String.valueOf(double_lng));
						} else {// 两次定位之间的距离大于2时取新定位的lat和lng，否则取本地保存的lat和lng
							// With saved coordinates, a LocationUtil.getDistatce result of 1.5
							// keeps the saved strings, while 2.5 takes the new fix.
							Double lat = Double.parseDouble(latStr);
							Double lng = Double.parseDouble(lngStr);
							// 计算距离
							Double distatce = LocationUtil.getDistatce(lat,
									lng, double_lat, double_lng);
							if (distatce > 2.0) {
								locationInfoMap.put("lat",
										String.valueOf(double_lat));
								locationInfoMap.put("lng",
										String.valueOf(double_lng));
							} else {
								locationInfoMap.put("lat", latStr);
								locationInfoMap.put("lng", lngStr);
							}
						}
					} else if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
						SharedPreferences sharedPreferences = context
								.getSharedPreferences("location_title", 0);
						Editor editor = sharedPreferences.edit();
						editor.putString("location_lat",
								String.valueOf(double_lat));
						editor.putString("location_lng",
								String.valueOf(double_lng));
						editor.putString("location_privince",
								location_province);
						editor.putString("location_city", city);
						editor.putString("location_district",
								location_district);
						// The saved values let later fixes taken on mobile data be compared
						// against this Wi-Fi fix.
						editor.commit();
						locationInfoMap.put("lat", String.valueOf(double_lat));
						locationInfoMap.put("lng", String.valueOf(double_lng));
					}
					// Address parts are added only when non-empty.
					if (!StringUtil.isNull(location.getAddrStr())) {
						locationInfoMap.put("address", location.getAddrStr());
					}
					if (!StringUtil.isNull(location.getCity())) {
						locationInfoMap.put("city", location.getCity());
					}
					if (!StringUtil.isNull(location.getProvince())) {
						locationInfoMap.put("province",
								location.getProvince());
					}
					if (!StringUtil.isNull(location.getDistrict())) {
						locationInfoMap
								.put("district", location.getDistrict());
					}
					if (!StringUtil.isNull(location.getStreet())) {
						locationInfoMap.put("street", location.getStreet());
					}
				}
			}
		}

		public void onReceivePoi(BDLocation arg0) {
		}
	}

	/**
	 * 开始定位
	 */
	private void startGetLocation() {
		// Configures GPS, full address results, gcj02 coordinates and no cached fixes before
		// registering the listener.
		locationClient = new LocationClient(getApplicationContext());// 实例化LocationClient类
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType("gcj02");// 设置坐标类型
		option.setProdName("zan_society");// 设置产品线名称
		option.setScanSpan(999);// 定位监听之间的小段时间，小于1000(ms)的数时，不会定时定位
		option.setPriority(1);// 设置定位方式的优先级
		option.disableCache(true);// 不使用缓存定位
		locationClient.setLocOption(option);// 配置定位参数
		locationClient.registerLocationListener(new LocationListener());// 注册定位监听
		if (locationClient != null) {
			if (!locationClient.isStarted()) {
				locationClient.start();
			}
			// Asks for a fix; its result arrives in LocationListener.onReceiveLocation.
			locationClient.requestLocation();
		}
	}
}
