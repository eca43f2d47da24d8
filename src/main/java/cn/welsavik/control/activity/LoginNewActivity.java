/*
 * Runs a login screen that offers username and password login, plus QQ and Sina quick login
 * through embedded WebViews, and then sends the user on according to where they came from and
 * whether they have housing. Password login runs the member query and the chat-server login on a
 * worker thread. It hands a result Bundle to sendLoginHandler on the main thread, which fills the
 * shared CommonConstant state, saves the member to the local XML store and navigates. The
 * quick-login flows catch the provider's redirect URL in a WebViewClient, call the provider APIs
 * off the main thread, and let a handler apply the returned member in the same way. When no saved
 * coordinates exist, a location client feeds a city-id lookup and a reverse geocode, and their
 * results go to the "location_title" preferences that onCreate reads on later launches.
 */
package cn.welsavik.control.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.common.DemoApplication;
import cn.welsavik.control.activity.societyContent.SocietyCheckSelectHousingActivity;
import cn.welsavik.control.activity.societyContent.SocietyIndexActivity;
import cn.welsavik.control.activity.talkmian.UserDao;
import cn.welsavik.pojo.Housing;
import cn.welsavik.pojo.Member;
import cn.welsavik.pojo.Society;
import cn.welsavik.service.MemberQueryService;
import cn.welsavik.service.MemberXmlUpdateService;
import cn.welsavik.service.SocietyIndexQueryService;
import cn.welsavik.service.impl.MemberQueryServiceImpl;
import cn.welsavik.service.impl.MemberXmlUpdateServiceImpl;
import cn.welsavik.service.impl.SocietyIndexQueryServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.DownloadBitmap;
import cn.welsavik.util.ExitUtil;
import cn.welsavik.util.FileUtil;
import cn.welsavik.util.HttpRequestUtil;
import cn.welsavik.util.ImageTools;
import cn.welsavik.util.NoticeUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.util.ToastUtil;
import cn.welsavik.util.Utils;
import cn.welsavik.zan_society.R;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.StreetNumber;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.HanziToPinyin;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnGeocodeSearchListener so that getAddress can register the activity itself as the
 * listener; only the reverse-geocode callback does any work.
 */
public class LoginNewActivity extends BaseActivity implements
		GeocodeSearch.OnGeocodeSearchListener {
	private TextView titleText;
	private LinearLayout title_left_ll;
	private LinearLayout title_right_ll;
	private Button title_right;
	private Context context;
	private RelativeLayout login_new_activity;
	private AutoCompleteTextView login_new_username_et;
	private EditText login_new_password_et;
	private CheckBox login_new_rem_pwd_cb;
	private LinearLayout login_new_rem_pwd_li;
	private LinearLayout login_new_username_alert_ll;
	private Button login_new_btn;
	private TextView login_forget_password;
	private LinearLayout login_new_user_register;
	/**
	 * Suggestion list for the username field; lastLoginMember sizes it to the number of saved
	 * members, and the username watcher refills it from memList on every accepted change.
	 */
	private String[] promptUserName;
	/**
	 * One popup is shared by every validation prompt; initPopuWindow creates it on first use and
	 * afterwards only swaps its text, and it is dismissed on restart, on any key press and on
	 * destroy.
	 */
	private PopupWindow promptPopupWindow;
	private Member loginMember;
	/**
	 * Set by checkUserName to "email", "phone" or "username", whichever format check matches
	 * first.
	 */
	private String loginState;
	private ProgressDialog dialog;
	/**
	 * Members read from the local XML store at startup; lastLoginMember scans it from the end and
	 * the username watcher matches typed names against it.
	 */
	private List<Member> memList;
	/**
	 * The entry nearest the end of memList whose remember state is "1", chosen by lastLoginMember.
	 */
	private Member rememberMember;
	private final String encoding = "utf-8";
	private WebView qq_login_webView;
	private WebView sina_login_webView;
	private RelativeLayout activity_qq_login_rl;
	private RelativeLayout activity_sina_login_rl;
	private RelativeLayout login_new_qq_quickLogin_rl;
	private RelativeLayout login_new_sina_quickLogin_rl;
	/**
	 * openId and qqAccessToken are parsed out of the QQ redirect URL by QQWebViewClient and read
	 * by QuickLoginRunnbale on another thread.
	 */
	private String openId;
	/**
	 * token and u_id are assigned only when a Sina code exchange returns a body with an access
	 * token and uid; SinaQuickLoginRunnbale skips its request while either is empty.
	 */
	private String token;
	private String u_id;
	private String qqAccessToken;
	/**
	 * Intent extra that picks where a successful login goes; when it is "ChangePasswordActivity",
	 * the title back button is hidden and the back key does nothing.
	 */
	private String fromActivity;
	private LinearLayout login_new_business_register;
	private SharedPreferences preferences = null;
	/**
	 * Coordinates sent with every login request: read from preferences in onCreate or set by the
	 * location listener, and empty if neither source has a value yet.
	 */
	private String login_lat;
	private String login_lng;
	private LocationClient locationClient;
	private GeocodeSearch geocoderSearch;
	/**
	 * Rebuilt on each accepted location fix; onRegeocodeSearched copies its entries into
	 * preferences, and absent keys come back as null.
	 */
	private Map<String, String> locationInfoMap;
	/**
	 * Rounded coordinates of the last accepted fix; QueryCityIdHandler reverse-geocodes only when
	 * both are non-null and positive.
	 */
	private Double double_lat;
	private Double double_lng;
	/**
	 * True after a failed login, so that the next tap on the password field clears the old
	 * password; a new attempt and onRestart reset it.
	 */
	private boolean isErrorPassword = false;
	private String bitmap_save_path;
	/**
	 * Set to 1 by the chat login success callback and to 2 by its error callback; each callback
	 * tests it right after setting it.
	 */
	private int recode;
	private File sdcardDir;
	private SocietyIndexQueryService queryService;
	/**
	 * Avatar URL from the provider's user-info response; the quick-login handlers download it only
	 * when the member has no photo, then reset it to "".
	 */
	private String imgURL;

	/**
	 * The call order matters: views must be found before listeners are bound, and the username
	 * watcher must be bound before lastLoginMember sets text, because that setText is what fills
	 * the suggestion adapter and the password field.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_new);
		// Registers with ExitUtil; onDestroy removes the same entry.
		ExitUtil.getInstance().addActivity(this);
		this.context = this;
		fromActivity = getIntent().getStringExtra("fromActivity");
		Utils.setSystemVersionMethod(context);
		registerView();
		bindListener();
		lastLoginMember();

		// Coordinates saved by onRegeocodeSearched on an earlier run are reused, and a location
		// fix is requested only when either value is missing or blank.
		preferences = context.getSharedPreferences("location_title",
				Context.MODE_PRIVATE);
		login_lat = preferences.getString("location_lat", "").trim();
		login_lng = preferences.getString("location_lng", "").trim();
		if (StringUtil.isNull(login_lat) || StringUtil.isNull(login_lng)) {
			startGetLocation();
		}
	}

	/**
	 * Finishes with the fade animation; the title back button and the navigation after a login
	 * that is not tied to a specific caller both come through here.
	 */
	@Override
	public void onBackPressed() {
		// 取消这个activity
		finish();
		// 淡入淡出动画效果
		overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
	}

	@Override
	protected void onRestart() {
		// Clears any leftover prompt and the failed-login flag, so that coming back to the screen
		// does not wipe the password on the first tap.
		if (promptPopupWindow != null && promptPopupWindow.isShowing()) {
			promptPopupWindow.dismiss();
		}
		isErrorPassword = false;
		super.onRestart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key first closes the prompt popup. For back the order is: step back in QQ history,
		// then in Sina history, then hide whichever quick-login overlay is showing, then ignore
		// the key when opened from ChangePasswordActivity, and only then finish with the fade.
		// Every back branch returns true.
		if (promptPopupWindow != null && promptPopupWindow.isShowing()) {
			promptPopupWindow.dismiss();
		}
		// 返回键的事件
		if ((keyCode == KeyEvent.KEYCODE_BACK) && qq_login_webView.canGoBack()) {
			qq_login_webView.goBack();
			return true;
		} else if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& sina_login_webView.canGoBack()) {
			sina_login_webView.goBack();// 返回上一页面
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (qq_login_webView.isShown()) {
				activity_qq_login_rl.setVisibility(View.GONE);
				return true;
			} else if (sina_login_webView.isShown()) {
				activity_sina_login_rl.setVisibility(View.GONE);
				return true;
			}
			// Opened from ChangePasswordActivity, the back key is consumed without leaving, which
			// matches the hidden title back button.
			if (fromActivity != null && fromActivity.equals("ChangePasswordActivity")) {
				return true;
			}
			finish();
			// 淡入淡出动画效果
			overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (promptPopupWindow != null && promptPopupWindow.isShowing()) {
			promptPopupWindow.dismiss();
			promptPopupWindow = null;
		}
		// Cache keys are built as "<this class name>-<url>" for each url recorded under this
		// class, so only images registered for this screen are evicted from memory.
		List<String> urlList = CommonConstant.cacheImgUrlList.get(LoginNewActivity.class.getName());
		if(urlList != null && urlList.size() > 0){
			for(int i = 0; i < urlList.size(); i++){
				String url = LoginNewActivity.class.getName() + "-" + urlList.get(i);
				CommonConstant.downloadImage.deleteImageMemoryCache(url);
			}
		}
		// Each WebView is detached from its container before it is destroyed.
		if (qq_login_webView != null) {
			activity_qq_login_rl.removeView(qq_login_webView);
			qq_login_webView.removeAllViews();
			qq_login_webView.destroy();
		}

		if (sina_login_webView != null) {
			activity_sina_login_rl.removeView(sina_login_webView);
			sina_login_webView.removeAllViews();
			sina_login_webView.destroy();
		}
		// locationClient stays null when saved coordinates existed at startup, so it is stopped
		// only if startGetLocation created and started it.
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.stop();
		}
		ExitUtil.getInstance().deleteActivity(this);
		System.gc();
		super.onDestroy();
	}

	/**
	 * 初始化组件
	 */
	private void registerView() {
		titleText = (TextView) findViewById(R.id.title_tv);
		titleText.setText("登录");

		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title_right_ll = (LinearLayout) findViewById(R.id.title_right_ll);
		title_right = (Button) findViewById(R.id.title_right);
		title_right.setText("注册");
		title_right_ll.setVisibility(View.GONE);
		login_new_activity = (RelativeLayout) findViewById(R.id.login_new_activity);
		login_new_username_et = (AutoCompleteTextView) findViewById(R.id.login_new_username_et);
		login_new_password_et = (EditText) findViewById(R.id.login_new_password_et);
		login_new_rem_pwd_li = (LinearLayout) findViewById(R.id.login_new_rem_pwd_li);
		login_new_rem_pwd_cb = (CheckBox) findViewById(R.id.login_new_rem_pwd_cb);
		login_new_username_alert_ll = (LinearLayout) findViewById(R.id.login_new_username_alert_ll);
		login_new_btn = (Button) findViewById(R.id.login_new_btn);
		login_forget_password = (TextView) findViewById(R.id.login_forget_password);
		login_new_user_register = (LinearLayout) findViewById(R.id.login_new_user_register);
		login_new_business_register = (LinearLayout) findViewById(R.id.login_new_business_register);

		// QQ、新浪登录
		qq_login_webView = (WebView) findViewById(R.id.activity_qq_quick_login_new_webview);
		sina_login_webView = (WebView) findViewById(R.id.activity_sina_quick_login_new_webview);
		activity_qq_login_rl = (RelativeLayout) findViewById(R.id.activity_qq_login_new_rl);
		activity_sina_login_rl = (RelativeLayout) findViewById(R.id.activity_sina_login_new_rl);
		login_new_qq_quickLogin_rl = (RelativeLayout) findViewById(R.id.login_new_qq_quickLogin_rl);
		login_new_sina_quickLogin_rl = (RelativeLayout) findViewById(R.id.login_new_sina_quickLogin_rl);
		// Example: storage directory "/storage/emulated/0" has parent "/storage/emulated" and name
		// "0", giving "/storage/emulated/0/zan_society/imagecache/".
		sdcardDir = Environment.getExternalStorageDirectory();
		bitmap_save_path = sdcardDir.getParent() + "/" + sdcardDir.getName()
				+ "/zan_society/imagecache/";
		// Same caller check as in onKeyDown: a user sent here after changing the password gets no
		// back button.
		if (fromActivity != null && fromActivity.equals("ChangePasswordActivity")) {
			title_left_ll.setVisibility(View.GONE);
		}
	}

	private void bindListener() {
		login_new_username_et
				.addTextChangedListener(login_new_username_et_change_listener);
		login_new_password_et.setOnClickListener(login_new_password_et_click_listener);
		login_new_username_alert_ll.setOnClickListener(login_new_username_alert_ll_click);
		login_new_rem_pwd_li.setOnClickListener(login_new_rem_pwd_li_click);
		login_new_activity.setOnClickListener(login_new_activity_click);
		login_new_btn.setOnClickListener(login_new_btn_click);
		login_forget_password.setOnClickListener(login_forget_password_click);
		login_new_user_register.setOnClickListener(title_right_ll_click);
		login_new_business_register.setOnClickListener(login_new_business_register_click);
		title_left_ll.setOnClickListener(title_left_ll_click);
		// QQ登录监听
		login_new_qq_quickLogin_rl.setOnClickListener(login_new_qq_quickLogin_rl_click);
		// 新浪登录监听
		login_new_sina_quickLogin_rl.setOnClickListener(login_new_sina_quickLogin_rl_click);
	}

	/*************** 获取最后一次登录的用户名 Start ***************/
	private void lastLoginMember() {
		// Prefills the form from the saved members. The remembered member gets its username and
		// the plain password kept in CommonConstant.NOAESPWD. Otherwise the remember box is
		// cleared and the last member's username is shown.
		MemberXmlUpdateService memberUpdateXmlService = new MemberXmlUpdateServiceImpl(
				context);
		memList = memberUpdateXmlService.queryMemberInfoXml();
		if (memList != null && memList.size() > 0) {
			promptUserName = new String[memList.size()];
			boolean flag = false;
			// Scans from the end and stops at the first remember state of "1"; for example, states
			// ["1","0","1"] select index 2, and ["0","0"] leave flag false.
			for (int i = memList.size() - 1; i >= 0; i--) {
				Member m = memList.get(i);
				if (m.getRemState() != null && m.getRemState().equals("1")) {
					// 记住密码
					rememberMember = m;
					flag = true;
					break;
				} else {
					flag = false;
				}
			}
			// Setting the username fires the watcher, which fills the suggestion adapter and
			// already sets the password from NOAESPWD; the lines below set it again explicitly and
			// tick the box.
			if (flag) {
				// 记住密码,赋值到EditText
				login_new_username_et.setText(rememberMember.getUserName());
				if (CommonConstant.NOAESPWD != null)
					login_new_password_et.setText(CommonConstant.NOAESPWD);
				else
					login_new_password_et.setText("");

				login_new_rem_pwd_cb.setChecked(true);
			} else {
				login_new_rem_pwd_cb.setChecked(false);
				try {
					// The prefill is skipped when the first stored username contains "@360zan",
					// while the name shown is the last one; the catch also covers a null username
					// at index 0.
					if (!memList.get(0).getUserName().contains("@360zan"))
						login_new_username_et.setText(memList
								.get(memList.size() - 1).getUserName());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// With no saved members, the clear-username button starts hidden.
			login_new_username_alert_ll.setVisibility(View.GONE);
		}
	}

	/************** 获取最后一次登录的用户名 End ***************/

	/************** 弹框的初始化 ***************/
	private void initPopuWindow(String text) {
		// The freshly inflated view is used only when the popup is first built; later calls keep
		// the existing content view and just change its text. A background drawable is set
		// together with outside-touchable so that touches outside can close it.
		View view = View.inflate(this, R.layout.popup_window_check, null);
		if (promptPopupWindow == null) {
			promptPopupWindow = new PopupWindow(view,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
			promptPopupWindow.setTouchable(true);
			promptPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			promptPopupWindow.setOutsideTouchable(true);
		}
		TextView popup_check_text = (TextView) promptPopupWindow
				.getContentView().findViewById(R.id.popup_check_text);
		popup_check_text.setText(text);
	}

	/**
	 * Checks run in the order email, mobile number, plain username, and the first match sets
	 * loginState; if none matches, the prompt drops below the username field and the method
	 * returns false.
	 */
	private boolean checkUserName() {
		boolean valid = true;
		String userNameText = login_new_username_et.getText().toString().trim();
		if (StringUtil.isEmail(userNameText)) {
			loginState = "email";
		} else if (StringUtil.isMobileNum(userNameText)) {
			loginState = "phone";
		} else if (FileUtil.checkUserName(userNameText)) {
			loginState = "username";
		} else {
			initPopuWindow("用户名输入格式不正确");
			promptPopupWindow.showAsDropDown(login_new_username_et, 0, 0);
			valid = false;
		}
		return valid;
	}

	private boolean checkPassWord() {
		// The input is trimmed as in LoginRunnable, and only a checkPassword result of 2 rejects
		// it; every other value passes.
		String passWordText = login_new_password_et.getText().toString().trim();
		return FileUtil.checkPassword(passWordText) != 2;
	}

    /*************** 按钮的监听 ***************/
	/**
	 * 用户名修改监听
	 */
	private TextWatcher login_new_username_et_change_listener = new TextWatcher() {
		// Last accepted text, restored when input goes past 30 characters.
		private String userName = null;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// A 31st character triggers setText(userName), which re-enters this method with the
			// shorter text; that text is accepted, so the field stays at the previous value and a
			// toast is shown.
			if (StringUtil.isNull(s.toString()) != true && s.length() > 30) {
				login_new_username_et.setText(userName);
				ToastUtil.showToast(context, "您的用户名已超出字数限制！",
						Toast.LENGTH_SHORT);
			} else {
				userName = s.toString();
				// promptUserName has the same length as memList, since lastLoginMember sizes it
				// from that list, so index i is always in range; the adapter is rebuilt on every
				// accepted change.
				if (promptUserName != null && promptUserName.length > 0) {
					for (int i = 0; i < memList.size(); i++) {
						Member member = memList.get(i);
						promptUserName[i] = member.getUserName();
					}
					ArrayAdapter<String> nameAdapter = new ArrayAdapter<String>(
							LoginNewActivity.this,
							R.layout.adapter_login_name_list_row,
							R.id.login_user_account, promptUserName);
					login_new_username_et.setAdapter(nameAdapter);
				}
				login_new_username_alert_ll.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
			// Keeps the clear button visible only while the username field holds text.
			if (StringUtil.isNull(login_new_username_et.getText().toString())
					&& login_new_username_alert_ll.getVisibility() == View.VISIBLE) {
				login_new_username_alert_ll.setVisibility(View.GONE);
			} else if (StringUtil.isNull(login_new_username_et.getText()
					.toString()) != true
					&& login_new_username_alert_ll.getVisibility() == View.GONE) {
				login_new_username_alert_ll.setVisibility(View.VISIBLE);
			}
			// 按记住密码状态填充密码
			if (memList != null && memList.size() > 0) {
				try {
					// Walks the saved members in order. A name match restores the stored password
					// if its remember state is "1", or else empties it, and stops. Every entry
					// that does not match empties the password, so a name one letter off a
					// remembered account leaves the field blank.
					for (Member m : memList) {
						if (m.getUserName().equals(
								login_new_username_et.getText().toString()
										.trim())) {
							if ("1".equals(m.getRemState())) {
								if (CommonConstant.NOAESPWD != null)
									login_new_password_et
											.setText(CommonConstant.NOAESPWD);
								else
									login_new_password_et.setText("");
							} else {
								login_new_password_et.setText("");
							}
							break;
						} else {
							login_new_password_et.setText("");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	// 密码输入框点击
	private OnClickListener login_new_password_et_click_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Tapping the password field with no username shows the prompt, and after a failed
			// login the same tap clears the rejected password.
			if (StringUtil.isNull(login_new_username_et.getText().toString())) {
				initPopuWindow("请输入用户名");

				promptPopupWindow
						.showAsDropDown(login_new_username_et, 0, 0);
			}
			if (isErrorPassword) {
				login_new_password_et.setText("");
			}
		}
	};

	// 清除用户名
	private OnClickListener login_new_username_alert_ll_click = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clearing the username also clears the password, so a remembered password never stays
			// next to an empty name.
			login_new_username_et.setText("");
			// 清除密码
			login_new_password_et.setText("");
		}
	};

	// 记住密码修改监听
	private OnClickListener login_new_rem_pwd_li_click = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The whole row toggles the checkbox, not only the box itself.
			if (login_new_rem_pwd_cb.isChecked()) {
				login_new_rem_pwd_cb.setChecked(false);
			} else {
				login_new_rem_pwd_cb.setChecked(true);
			}
		}
	};
	// 点击界面隐藏键盘
	private OnClickListener login_new_activity_click = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Tapping the background hides the soft keyboard using the token of the tapped view.
			InputMethodManager imm = (InputMethodManager) getSystemService(
					INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	};

	// 登录按钮：点击执行登录操作
	private OnClickListener login_new_btn_click = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Checks run in order: username present, password present, username format, password
			// rule, network. A LoginRunnable thread starts only when all of them pass, and each
			// failure shows its own popup or toast.
			if (!StringUtil.isNull(login_new_username_et.getText().toString())){
				if (!StringUtil.isNull(login_new_password_et.getText()
						.toString())) {
					if (checkUserName()) {
						if (checkPassWord()) {
							if (ActivityUtil.checkNetWork(context)) {
								isErrorPassword = false;
								// 登录
								if (dialog == null){
									// The dialog is created once and reused. It is non-cancelable,
									// so it stays up until sendLoginHandler dismisses it, and the
									// catch dismisses it if starting the thread throws.
									dialog = new ProgressDialog(LoginNewActivity.this);
								}
								try {
									dialog.dismiss();
									Thread thread = new Thread(new LoginRunnable());
									thread.start();
									dialog.setMessage("登录中...");
									dialog.setCancelable(false);
									dialog.show();
								} catch (Exception e) {
									dialog.dismiss();
									Log.i("login", "登录线程出错");
								}
							} else {
								ToastUtil
										.showToast(context, "请先检查您的网络", Toast.LENGTH_LONG);
							}
						} else {
							ToastUtil
									.showToast(context, "密码输入不正确", Toast.LENGTH_LONG);

						}
					}
				} else {
					initPopuWindow("请输入密码");
					promptPopupWindow.showAsDropDown(
							login_new_password_et, 0, 0);
				}
			} else {
				initPopuWindow("请输入用户名");
				promptPopupWindow.showAsDropDown(login_new_username_et, 0, 0);
			}
		}
	};

	// 忘记密码
	private OnClickListener login_forget_password_click = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context,
					LoginForgotPasswordActivity.class);
			startActivity(intent);
		}
	};

	// 注册按钮
	private OnClickListener title_right_ll_click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, RegisterNewActivity.class);
			startActivity(intent);
		}
	};

	// 商家注册
	private OnClickListener login_new_business_register_click = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Business registration opens the capture screen with activityFlag "login" in its
			// extras.
			Intent intent = new Intent(context, MipcaActivityCapture.class);
			Bundle bundle = new Bundle();
			bundle.putString("activityFlag", "login");
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	/**
	 * 返回键
	 */
	private OnClickListener title_left_ll_click = new OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	// qq快速登录操作
	private OnClickListener login_new_qq_quickLogin_rl_click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The click only hands off to a worker thread, which posts to loadQQLoginHtml so that
			// WebView setup runs on the main thread.
			Thread qqToLoginThread = new Thread(new QQQuickLoginRunnbale());
			qqToLoginThread.start();
		}
	};

	// sina快速登录操作
	private OnClickListener login_new_sina_quickLogin_rl_click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Same hand-off as QQ, through loadSinaLoginHtml.
			Thread sinaToLoginThread = new Thread(new SinaLoginRunnbale());
			sinaToLoginThread.start();
		}
	};

	/*************** 按钮的监听 ***************/

	private class LoginRunnable implements Runnable {
		@Override
		public void run() {
			// Builds a Member from the trimmed form values and the current coordinates and queries
			// the server with it. A null answer is reported as "timeout". Otherwise the chat
			// server is logged into and its callbacks post "success" or "error" to
			// sendLoginHandler.
			loginMember = new Member();
			loginMember.setUserName(login_new_username_et.getText().toString()
					.trim());
			loginMember.setPassword(login_new_password_et.getText().toString()
					.trim());
			// bundle 传输数据
			final Message message = new Message();
			final Bundle bundle = new Bundle();
			// 设置经纬度
			loginMember.setLat(login_lat);
			loginMember.setLng(login_lng);
			MemberQueryService queryService = new MemberQueryServiceImpl(
					context);
			final Member queryMember = queryService.queryMemberInfo(loginMember);
			// 获取Member对象
			if (queryMember != null) {
				// Chat login uses the member id and the password returned by the server, falling
				// back to "0000" for both when either one is missing.
				String username = "0000";
				String password = "0000";
				if (queryMember.getMemId() != null && queryMember.getPassword() != null){
					username = String.valueOf(queryMember.getMemId());
					password = queryMember.getPassword();
				}
				EMChatManager.getInstance().login(username, password, new EMCallBack() {

					@Override
					public void onSuccess() {
						recode = 1;
						
						// Stores the password as typed; lastLoginMember and the username watcher
						// later put it back into the field for remembered members.
						CommonConstant.NOAESPWD = loginMember.getPassword();
						// 把环信昵称设为用户的昵称
						EMChatManager.getInstance().updateCurrentUserNick(queryMember.getNickName());
						// bundle 传输数据
						Message message = new Message();
						Bundle bundle = new Bundle();
						// A null or non-positive member id counts as wrong credentials even though
						// the chat login succeeded. Contact sync runs on this callback's thread
						// before success is posted, so navigation waits for it to finish.
						if (queryMember != null
								&& queryMember.getMemId() != null
								&& queryMember.getMemId() > 0) {
							if( recode != 1)
								return;
							// 好友列表存入本地
							processContactsAndGroups();
							bundle.putString("result", "success");
							bundle.putSerializable("member", queryMember);
							message.setData(bundle);
							sendLoginHandler.sendMessage(message);
						} else {
							// 用户名或密码错误：服务器没有返回会员
							bundle.putString("result", "error");
							message.setData(bundle);
							sendLoginHandler.sendMessage(message);
						}
					}

					@Override
					public void onProgress(int progress, String status) {}

					@Override
					public void onError(int code, String message) {
						recode = 2;
						// bundle 传输数据
						Message message1 = new Message();
						Bundle bundle = new Bundle();
						// recode has just been set to 2, so this condition is false on this path
						// and an "error" result is posted.
						if ((queryMember == null || queryMember.getMemId() != null)
								&& recode != 2) {
							return;
						} else {
							bundle.putString("result", "error");
							message1.setData(bundle);
							sendLoginHandler.sendMessage(message1);
						}
					}
				});
			} else {
				// The query returned no member at all, which sendLoginHandler shows as a login
				// timeout.
				bundle.putString("result", "timeout");
				message.setData(bundle);
				sendLoginHandler.sendMessage(message);
			}
		}
	}

	// 登录请求
	private Handler sendLoginHandler = new Handler() {
		// Built on the main thread with the default constructor, so messages from the login
		// threads are handled there. The dialog is dismissed first, so every outcome closes it.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();

			String result = msg.getData().getString("result");

			if ("success".equals(result)) {
				Member queryMember = (Member) msg.getData().getSerializable(
						"member");

				if (queryMember != null && queryMember.getMemId() != null
						&& queryMember.getMemId() > 0) {
					// Clears the shared session globals, then sets housing from the member and,
					// when its societyId is above 0, a Society holding only that id; for example,
					// societyId 12 gives SOCIETY_INFO with id 12, while 0 leaves it null.
					CommonConstant.HOUSING_INFO = null;
					CommonConstant.SOCIETY_INFO = null;
					CommonConstant.MEMBER_INFO = null;
					if (queryMember.getHousing() != null) {
						CommonConstant.HOUSING_INFO = new Housing();
						CommonConstant.HOUSING_INFO = queryMember.getHousing();
						if (CommonConstant.HOUSING_INFO != null
								&& CommonConstant.HOUSING_INFO.getSocietyId() != null
								&& CommonConstant.HOUSING_INFO.getSocietyId() > 0) {
							CommonConstant.SOCIETY_INFO = new Society();
							CommonConstant.SOCIETY_INFO
									.setId(CommonConstant.HOUSING_INFO.getSocietyId());
						}
					}
					Toast.makeText(LoginNewActivity.this, "登录成功",
							Toast.LENGTH_SHORT).show();

					// The big photo is preferred over the small one, and either is saved as
					// "<userName>_photo.png" under bitmap_save_path.
					if (StringUtil.isNull(queryMember.getMemberPhotoBig()) != true) {
						DownloadBitmap.saveInputStream(DownloadBitmap
								.getInputStream(context, null,
										queryMember.getMemberPhotoBig())
								, bitmap_save_path + queryMember.getUserName()
										+ "_photo.png");
					} else if (StringUtil.isNull(queryMember.getMemberPhoto()) != true) {
						DownloadBitmap.saveInputStream(DownloadBitmap
								.getInputStream(context, null,
										queryMember.getMemberPhoto())
								, bitmap_save_path + queryMember.getUserName()
										+ "_photo.png");
					}

					// 保存记住密码状态到本地xml
					if (login_new_rem_pwd_cb.isChecked()) {
						// The checkbox state when the result arrives decides the remember flag
						// written to the XML store, which lastLoginMember reads on the next start.
						queryMember.setRemState("1");
					} else {
						queryMember.setRemState("0");
					}
					// The cart list is cleared so that nothing carries over from a previous
					// account.
					CommonConstant.SHOPCAR_LIST = null;
					MemberXmlUpdateService memberUpdateXmlService = new MemberXmlUpdateServiceImpl(LoginNewActivity.this);
					memberUpdateXmlService.addMemberToXml(queryMember);
					DemoApplication.getInstance().setUserName(String.valueOf(CommonConstant.MEMBER_INFO.getUserName()));
					DemoApplication.getInstance().setPassword(CommonConstant.MEMBER_INFO.getPassword());
					// 加载当前用户的群组和会话
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
					// With settled housing the caller decides the target: the member center for
					// the index-center value, the society index after a password reset or change,
					// and otherwise onBackPressed. Without housing, the housing selection screen
					// opens. Every path ends by finishing this activity.
					if (ActivityUtil.isSettledHousing() ) {
						if (fromActivity != null && fromActivity.equals(CommonConstant.LOGIN_AC_FROM_INDEXCENTER)) {
							Intent intent = new Intent(context, MemberCenterActivity.class);
							startActivity(intent);
						} else if (fromActivity != null && fromActivity.equals("LoginResetPasswordActivity")) {
							Intent intent = new Intent(context, SocietyIndexActivity.class);
							startActivity(intent);
							LoginNewActivity.this.finish();
						} else if (fromActivity != null && fromActivity.equals("ChangePasswordActivity")) {
							Intent intent = new Intent(context, SocietyIndexActivity.class);
							startActivity(intent);
							LoginNewActivity.this.finish();
						} else
							onBackPressed();
					} else {
						Intent intent = new Intent(context,SocietyCheckSelectHousingActivity.class);
						startActivity(intent);
					}
					LoginNewActivity.this.finish();
						
				} else {
					// A success result whose member has no positive id is treated like a wrong
					// password, including setting the flag that clears the field on the next tap.
					isErrorPassword = true;
					ToastUtil.showToast(context, "您输入的用户名或密码错误！",
							Toast.LENGTH_SHORT);
				}
			} else if ("timeout".equals(result)) {
				ToastUtil.showToast(context, "登录超时！", Toast.LENGTH_SHORT);
			} else {
				// Any result other than "success" or "timeout" means rejected credentials.
				isErrorPassword = true;
				ToastUtil.showToast(context, "您输入的用户名或密码错误！",
						Toast.LENGTH_SHORT);
			}
		}
	};

	/**************** 开启定位 Start ***************/
	private void startGetLocation() {
		// Using the application context means the client does not reference this activity. The
		// options ask for GPS, full address details and gcj02 coordinates, with caching disabled.
		locationClient = new LocationClient(getApplicationContext());

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setAddrType("all");
		option.setCoorType("gcj02");
		option.setProdName("zan_society");
		option.setScanSpan(999);
		option.setPriority(1);
		option.disableCache(true);

		locationClient.setLocOption(option);
		locationClient.registerLocationListener(new LocationListener());

		// 定位
		if (locationClient != null) {
			// Starts the client if needed, then asks for a fix, which is delivered to
			// LocationListener.
			if (!locationClient.isStarted()) {
				locationClient.start();
			}
			locationClient.requestLocation();
		}
	}

	private class LocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				int locType = location.getLocType();
				// Only fixes with locType 61, 65 or 161 are used; any other type is ignored and
				// nothing is saved.
				if (locType == 61 || locType == 65 || locType == 161) {
					locationInfoMap = new HashMap<String, String>();

					// Rounding to six places with HALF_UP, for example 31.23045678 becomes
					// 31.230457; the rounded values replace login_lat and login_lng for later
					// login requests.
					BigDecimal decimal_lat = new BigDecimal(
							location.getLatitude());
					BigDecimal decimal_lng = new BigDecimal(
							location.getLongitude());
					// 保留六位小数点，并使用四舍五入
					double_lat = decimal_lat.setScale(6,
							BigDecimal.ROUND_HALF_UP).doubleValue();
					double_lng = decimal_lng.setScale(6,
							BigDecimal.ROUND_HALF_UP).doubleValue();

					// 设置显示经纬度
					login_lat = String.valueOf(double_lat);
					login_lng = String.valueOf(double_lng);

					locationInfoMap.put("lat", String.valueOf(double_lat));
					locationInfoMap.put("lng", String.valueOf(double_lng));

					// Address parts are added only when non-empty, so a missing part is stored
					// later as null in preferences.
					if (StringUtil.isNull(location.getAddrStr()) != true)
						locationInfoMap.put("address", location.getAddrStr());

					if (StringUtil.isNull(location.getCity()) != true)
						locationInfoMap.put("city", location.getCity());

					if (StringUtil.isNull(location.getProvince()) != true)
						locationInfoMap.put("province", location.getProvince());

					if (StringUtil.isNull(location.getDistrict()) != true)
						locationInfoMap.put("district", location.getDistrict());

					// Every accepted fix starts its own lookup thread, and each one ends in a
					// reverse-geocode request.
					Thread thread = new Thread(new QueryCityIdThread(location
							.getCity(), location.getProvince(), location
							.getDistrict()));
					thread.start();
				}
			}
		}

		@Override
		public void onReceivePoi(BDLocation location) {

		}

	}

	/**
	 * Stay -1 until a lookup answers, or when its answer lacks the key; onRegeocodeSearched saves
	 * them as strings, so an unresolved city is stored as "-1".
	 */
	private Integer cityId = -1, boroughId = -1;

	private class QueryCityIdThread implements Runnable {

		private String cityName, provideName, boroughName;

		public QueryCityIdThread(String cName, String pName, String bName) {
			cityName = cName;
			provideName = pName;
			boroughName = bName;
		}

		@Override
		public void run() {
			// The service is created lazily and then shared by all lookup threads.
			if (queryService == null)
				queryService = new SocietyIndexQueryServiceImpl();
			Message message = QueryCityIdHandler.obtainMessage();

			Map<String, Integer> resultMap = new HashMap<String, Integer>();
			resultMap = queryService.queryCityIdByCityName(context, cityName,
					provideName, boroughName);
			// A missing "cityId" or "boroughId" key defaults to -1.
			cityId = resultMap.containsKey("cityId") == true ? resultMap
					.get("cityId") : -1;
			boroughId = resultMap.containsKey("boroughId") == true ? resultMap
					.get("boroughId") : -1;
			// what 1 is the only value QueryCityIdHandler acts on.
			message.what = 1;
			QueryCityIdHandler.sendMessage(message);
		}
	}

	private Handler QueryCityIdHandler = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			if (msg.what == 1) {// 获取省市区ID
				// Reverse geocoding runs only when both rounded coordinates are positive; a fix
				// with a latitude or longitude of 0 or below never reaches onRegeocodeSearched, so
				// nothing is saved.
				if (double_lat != null && double_lng != null && double_lat > 0
						&& double_lng > 0) {
					getAddress(double_lat, double_lng);
				}
			}
		}
	};
	/**************** 开启定位 End ***************/

	/**************** 逆地理编码 Start ***************/
	private void getAddress(Double lat, Double lng) {
		// A new search object is created on every call with this activity as listener, and the
		// answer arrives asynchronously in onRegeocodeSearched.
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		LatLonPoint latLonPoint = new LatLonPoint(lat, lng);
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200000,
				"autonavi");
		geocoderSearch.getFromLocationAsyn(query);
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {

	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Only rCode 0 with a formatted address writes preferences; otherwise nothing is stored
		// and the next onCreate starts location again.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				RegeocodeAddress regeocodeAddress = result
						.getRegeocodeAddress();
				StreetNumber streetNumber = regeocodeAddress.getStreetNumber();

				regeocodeAddress.getTownship();
				streetNumber.getStreet();
				String addr = regeocodeAddress.getFormatAddress();

				// 将经纬度、地址保存到本地
				SharedPreferences sharedPreferences = context
						.getSharedPreferences("location_title",
								Context.MODE_PRIVATE);
				// Writes coordinates, region names, the looked-up ids and the formatted address
				// under "location_title"; location_lat and location_lng are the keys onCreate
				// checks.
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("location_lat",
						String.valueOf(locationInfoMap.get("lat")));
				editor.putString("location_lng",
						String.valueOf(locationInfoMap.get("lng")));
				editor.putString("location_privince",
						locationInfoMap.get("province"));
				editor.putString("location_city",
						locationInfoMap.get("city"));
				editor.putString("location_city_id",
						String.valueOf(cityId));
				editor.putString("location_district",
						locationInfoMap.get("district"));
				editor.putString("location_district_id",
						String.valueOf(boroughId));
				editor.putString("location_street",
						locationInfoMap.get("street"));
				editor.putString("location_address", addr);
				editor.commit();

				// 判断GPS是否开启
				if (NoticeUtil.isGPSEnable(context)) {
					// The GPS helper is called only when NoticeUtil reports GPS as enabled.
					NoticeUtil.setGpsHelper(context);
				}
			}
		}
	}

	/**************** 逆地理编码 End *****************/

	/******************* 处理好友列表 **************************/
	private void processContactsAndGroups() {
		// Sends the chat contact names to the configured "queryFriendList" URL and stores the
		// returned friend details. JSON errors skip saveFriends, so the stored list stays as it
		// was, while a chat-library exception is only printed.
		try {
			String url = FileUtil.getConfigProperty(context,
					"queryFriendList");
			List<String> usernames = EMContactManager.getInstance().getContactUserNames();

			// With no contacts, saveFriends(null) still replaces the list with just the
			// placeholder entry.
			if (usernames == null || usernames.size() <= 0) {
				// 存入数据库
				saveFriends(null);
				return;
			}
			String totaluser = usernames.get(0);
			for (int i = 1; i < usernames.size(); i++) {
				// Names are joined with "66split88": ["11","12","13"] gives
				// "1166split881266split8813".
				totaluser = totaluser + "66split88" + usernames.get(i);
			}
			// Removes every "item_new_friends" occurrence, so a placeholder name in the list
			// leaves an empty slot between separators.
			totaluser = totaluser.replace("item_new_friends", "");

			Map<String, String> map = new HashMap<String, String>();
			map.put("memberId", totaluser);
			// Only the "friendList" array of the response is used, and an empty response saves
			// nothing.
			String result = HttpRequestUtil.parsedResponseData(url, map);

			if (StringUtil.isNull(result) != true) {
				JSONArray FriendListJsonArray = null;
				try {
					FriendListJsonArray = new JSONObject(result)
							.getJSONArray("friendList");

					// 存入数据库
					saveFriends(FriendListJsonArray);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存好友到内存和数据库
	 * 
	 * @param jsonArray
	 */
	private void saveFriends(JSONArray jsonArray) {
		// Entries are keyed by userName, so a repeated name keeps the last one. getString throws
		// on any missing field; the catch then ends the loop, but entries added before it stay.
		Map<String, Member> map = new HashMap<String, Member>();

		if (jsonArray != null) {
			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					String hxid = json.getString("userName");
					String nick = json.getString("nickName");
					String avatar = json.getString("memberPhoto");
					String sex = json.getString("sex");
					String region = json.getString("city");
					String sign = json.getString("signature");
					String tel = json.getString("phone");

					Member user = new Member();
					user.setUserName(hxid);
					user.setNickName(nick);
					user.setCity(region);
					user.setSex(sex);
					user.setPhone(tel);
					user.setSignature(sign);
					user.setMemberPhoto(avatar);
					map.put(hxid, user);
					// Sets the index letter on each friend as it is parsed.
					setUserHearder(hxid, user);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// 添加申请与通知项
		Member newFriends = new Member();
		// The placeholder entry is always added, with empty fields and a localized nickname, and
		// it overwrites any friend of the same name.
		newFriends.setUserName("item_new_friends");
		String strChat = getResources().getString(
				R.string.Application_and_notify);
		newFriends.setNickName(strChat);
		newFriends.setSignFirst("");
		newFriends.setCity("");
		newFriends.setSex("");
		newFriends.setPhone("");
		newFriends.setSignature("");
		newFriends.setMemberPhoto("");
		map.put("item_new_friends", newFriends);

		// 添加好友到内存
		DemoApplication.getInstance().setContactList(map);

		// The in-memory contact list is replaced first, then the same entries are written through
		// UserDao.
		UserDao dao = new UserDao(this);
		List<Member> users = new ArrayList<Member>(map.values());
		dao.saveContactList(users); // 保存好友到数据库
	}

	/**
	 * 汉字转换成拼音
	 * 
	 * @param username
	 */
	@SuppressLint("DefaultLocale")
	protected void setUserHearder(String username, Member user) {
		// Sets the index letter from the nickname, or the username if the nickname is empty, after
		// trimming. The placeholder gets "", a leading digit gives "#" (for example "7up"), and
		// otherwise the uppercased first letter of the pinyin target of the first character is
		// used. Anything outside A to Z becomes "#". A blank name makes charAt(0) throw, which
		// saveFriends catches.
		String headerName = null;
		if (!TextUtils.isEmpty(user.getNickName())) {
			headerName = user.getNickName();
		} else {
			headerName = user.getUserName();
		}
		headerName = headerName.trim();
		if (username.equals("item_new_friends")) {
			user.setSignFirst("");
		} else if (Character.isDigit(headerName.charAt(0))) {
			user.setSignFirst("#");
		} else {
			user.setSignFirst(HanziToPinyin.getInstance()
							.get(headerName.substring(0, 1)).get(0).target
							.substring(0, 1).toUpperCase());
			char header = user.getSignFirst().toLowerCase().charAt(0);
			if (header < 'a' || header > 'z') {
				user.setSignFirst("#");
			}
		}
	}
	/******************* 处理好友列表 **************************/

	/************************* QQ快速登录  Start ************************/
	private class QQQuickLoginRunnbale implements Runnable {
		@Override
		public void run() {
			// Only posts an empty message; all WebView work happens in loadQQLoginHtml on the main
			// thread.
			loadQQLoginHtml.sendEmptyMessage(0);
		}
	}

	private Handler loadQQLoginHtml = new Handler() {
		@SuppressLint("SetJavaScriptEnabled")
		@Override
		public void handleMessage(Message msg) {
			// Enables JavaScript, loads the QQ authorization page, attaches the interceptor and
			// shows the overlay; the back key steps through its history and then hides it.
			qq_login_webView.getSettings().setDefaultTextEncodingName(encoding);
			qq_login_webView.getSettings().setJavaScriptEnabled(true);
			qq_login_webView.requestFocus();
			qq_login_webView.loadUrl(CommonConstant.QQ_OAUTH);
			qq_login_webView.setWebViewClient(new QQWebViewClient());
			activity_qq_login_rl.setVisibility(View.VISIBLE);
			super.handleMessage(msg);
		}
	};

	private class QQWebViewClient extends WebViewClient {

		/**
		 * Keeps every navigation inside this WebView so that the redirect passes through
		 * onPageStarted.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 加载新的url的时候调用该方法
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The redirect is recognized by "openid" and "access_token" both appearing in the URL.
			// Loading stops and the URL is split on "&"; each matching piece is split on "=" and
			// its second part is taken. For example, "cb#access_token=T1&openid=O1" gives token T1
			// and openId O1.
			if (url.contains("openid") && url.contains("access_token")) {
				// 拦截到指定的URL
				view.cancelLongPress();
				view.stopLoading();
				String temp[] = url.split("&");
				for (int i = 0; i < temp.length; i++) {
					if (temp[i].contains("openid=")) {
						openId = temp[i].split("=")[1];
					} else if (temp[i].contains("access_token=")) {
						qqAccessToken = temp[i].split("=")[1];
					}
				}
				// Published to CommonConstant, after which the user-info request runs on a worker
				// thread.
				CommonConstant.QQ_OPEN_ID = openId;
				CommonConstant.QQ_ACCESS_TOKEN = qqAccessToken;
				new Thread(new QuickLoginRunnbale()).start();
			}
			super.onPageStarted(view, url, favicon);
		}

	}

	private class QuickLoginRunnbale implements Runnable {

		@Override
		public void run() {
			// Without both openId and token the request is skipped; the result stays empty, the
			// member stays null, and the handler shows the failure toast. Otherwise the nickname
			// and coordinates go to qqQuickLoginByPhone, and figureurl_1 is kept as the avatar
			// URL.
			String result = "";
			if (!StringUtil.isNull(openId)
					&& !StringUtil.isNull(qqAccessToken)) {
				Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap
						.put("oauth_consumer_key", CommonConstant.QQ_CLIENT_ID);
				paramsMap.put("openid", openId);
				paramsMap.put("access_token", qqAccessToken);
				result = HttpRequestUtil.parsedResponseData(
						CommonConstant.QQ_GET_USER_INFO, paramsMap);
			}
			Member member = null;
			if (StringUtil.isNull(result) != true) {
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(result);
					Member transMember = new Member();
					transMember.setQuickLoginOpenId(openId);
					if (jsonObject.has("nickname"))
						transMember.setNickName(jsonObject.getString("nickname"));
					transMember.setLat(login_lat);
					transMember.setLng(login_lng);
					MemberQueryService queryMemberService = new MemberQueryServiceImpl(
							context);
					member = queryMemberService
							.qqQuickLoginByPhone(transMember);
					if (jsonObject.has("figureurl_1"))
						imgURL = jsonObject.getString("figureurl_1");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// bundle 传输数据
			Message mes = new Message();
			Bundle bundle = new Bundle();
			bundle.putSerializable("member", member);
			mes.setData(bundle);
			quickLoginHandler.sendMessage(mes);
		}
	}

	// QQ快速登录结果处理
	private Handler quickLoginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// On success it sets MEMBER_INFO. If the member has no photo, the provider avatar is
			// fetched, decoded, saved under the username and uploaded on a separate thread with
			// the member id.
			Member member = (Member) msg.getData().getSerializable("member");
			if (member != null) {
				CommonConstant.MEMBER_INFO = member;
				if (StringUtil.isNull(member.getMemberPhoto())
						&& !StringUtil.isNull(imgURL)) {
					byte[] data = ImageTools.getImage(imgURL);
					Bitmap bit = BitmapFactory.decodeByteArray(data, 0,
							data.length);
					// 保存头像到本地后上传
					File file = ImageTools.savePhotoToSDCard(bit,
							bitmap_save_path, member.getUserName());
					Map<String, String> map = new HashMap<String, String>();
					map.put("memberId", String.valueOf(member.getMemId()));
					Thread thread = new Thread(new uploadMemberPhoto(file, map));
					thread.start();
					imgURL = "";
				}
				activity_qq_login_rl.setVisibility(View.GONE);
				Toast.makeText(LoginNewActivity.this, "登录成功",
						Toast.LENGTH_SHORT).show();
				// Same routing as password login, except that housing is judged from the member's
				// own housing name and a housing id above 0 rather than from ActivityUtil.
				if (StringUtil.isNull(member.getHoursing()) != true && member.getHoursingId() != null && member.getHoursingId() > 0) {
					if (fromActivity != null && fromActivity.equals(CommonConstant.LOGIN_AC_FROM_INDEXCENTER)) {
						Intent intent = new Intent(context, MemberCenterActivity.class);
						startActivity(intent);
					} else if (fromActivity != null && fromActivity.equals("LoginResetPasswordActivity")) {
						Intent intent = new Intent(context, SocietyIndexActivity.class);
						startActivity(intent);
						LoginNewActivity.this.finish();
					} else if (fromActivity != null && fromActivity.equals("ChangePasswordActivity")) {
						Intent intent = new Intent(context, SocietyIndexActivity.class);
						startActivity(intent);
						LoginNewActivity.this.finish();
					} else
						onBackPressed();
				} else {
					Intent intent = new Intent(context,SocietyCheckSelectHousingActivity.class);
					startActivity(intent);
				}
				LoginNewActivity.this.finish();
			} else {
				Toast.makeText(LoginNewActivity.this, "登录失败请重新操作",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/************************* QQ快速登录  End ************************/

	/************************** 新浪快速登录 Start **************************/
	private class SinaLoginRunnbale implements Runnable {
		@Override
		public void run() {
			// Only posts to loadSinaLoginHtml so that WebView setup runs on the main thread.
			loadSinaLoginHtml.sendEmptyMessage(0);
		}
	}

	private Handler loadSinaLoginHtml = new Handler() {
		@SuppressLint("SetJavaScriptEnabled")
		@Override
		public void handleMessage(Message msg) {
			// Loads the Sina authorization page in its own overlay with JavaScript enabled and
			// attaches SinaWebViewClient.
			sina_login_webView.getSettings()
					.setDefaultTextEncodingName(encoding);
			sina_login_webView.getSettings().setJavaScriptEnabled(true);
			sina_login_webView.requestFocus();
			sina_login_webView.setFocusable(true);
			sina_login_webView.loadUrl(CommonConstant.SINA_OAUTH);
			sina_login_webView.setWebViewClient(new SinaWebViewClient());
			activity_sina_login_rl.setVisibility(View.VISIBLE);
			super.handleMessage(msg);
		}
	};

	private class SinaWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		/**
		 * Keeps every navigation inside the Sina WebView so that the redirect is seen in
		 * onPageStarted.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 加载新的url的时候调用该方法
			sina_login_webView.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The redirect is caught by its prefix, which is the same value sent as redirect_uri
			// in the exchange. The "code" query parameter is traded for a token by a POST made
			// directly in this callback.
			if (url.startsWith("http://www.sina.com")) {

				view.cancelLongPress();

				view.stopLoading();
				Uri uri = Uri.parse(url);
				String code = uri.getQueryParameter("code");
				String result = "";

				if (code != null) {
					Map<String, String> paramsMap = new HashMap<String, String>();
					paramsMap.put("client_id", CommonConstant.SINA_APP_KEY);
					paramsMap.put("client_secret",
							CommonConstant.SINA_CONSUMER_SECRET);
					paramsMap.put("grant_type", "authorization_code");
					paramsMap.put("redirect_uri", "http://www.sina.com");
					paramsMap.put("code", code);
					result = HttpRequestUtil.parsedResponseData(
							CommonConstant.SINA_ACCESS_PARAMS, paramsMap);
				}

				// The token is accepted only when the body starts with {"access_token": and
				// contains "uid"; otherwise token and u_id keep whatever they held before. The
				// lookup thread starts either way.
				if (StringUtil.isNull(result) != true
						&& result.startsWith("{\"access_token\":")
						&& result.contains("uid")) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						token = jsonObject.getString("access_token");
						u_id = jsonObject.getString("uid");
						CommonConstant.SINA_ACCESSTOKEN = token;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				Thread thread = new Thread(new SinaQuickLoginRunnbale());
				thread.start();

			}
			super.onPageStarted(view, url, favicon);
		}
	}

	private class SinaQuickLoginRunnbale implements Runnable {

		@Override
		public void run() {
			String returnStr = "";
			// Token and uid are appended to the user-info URL as query parameters; screen_name
			// becomes the nickname and profile_image_url becomes the avatar URL.
			if (!StringUtil.isNull(token) && !StringUtil.isNull(u_id)) {
				returnStr = HttpRequestUtil.HttpsPost(
						CommonConstant.SINA_GET_USER_INFO + "&access_token="
								+ token + "&uid=" + u_id, null);
			}
			Member member = null;
			if (StringUtil.isNull(returnStr) != true) {
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(returnStr);
					Member transMember = new Member();
					transMember.setQuickLoginOpenId(u_id);
					if (jsonObject.has("screen_name"))
						transMember.setNickName(jsonObject.getString("screen_name"));
					transMember.setLat(login_lat);
					transMember.setLng(login_lng);
					MemberQueryService queryMemberService = new MemberQueryServiceImpl(context);
					member = queryMemberService.sinaQuickLoginByPhone(transMember);
					if (jsonObject.has("profile_image_url"))
						imgURL = jsonObject.getString("profile_image_url");

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// bundle 传输数据
			Message mes = new Message();
			Bundle bundle = new Bundle();
			bundle.putSerializable("member", member);
			mes.setData(bundle);
			SinaQuickLoginHandler.sendMessage(mes);
		}
	}

	private Handler SinaQuickLoginHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Member member = (Member) msg.getData().getSerializable("member");
			// MEMBER_INFO is assigned before the null check, so a failed Sina attempt leaves it
			// null, unlike the QQ handler.
			CommonConstant.MEMBER_INFO = member;
			if (member != null) {
				if (StringUtil.isNull(member.getMemberPhoto())
						&& !StringUtil.isNull(imgURL)) {
					byte[] data = ImageTools.getImage(imgURL);
					Bitmap bit = BitmapFactory.decodeByteArray(data, 0,
							data.length);
					// 保存头像到本地后上传
					File file = ImageTools.savePhotoToSDCard(bit,
							bitmap_save_path, member.getUserName());
					Map<String, String> map = new HashMap<String, String>();
					map.put("memberId", String.valueOf(member.getMemId()));
					Thread thread = new Thread(new uploadMemberPhoto(file, map));
					thread.start();
					imgURL = "";
				}
				activity_sina_login_rl.setVisibility(View.GONE);
				Toast.makeText(LoginNewActivity.this, "登录成功",
						Toast.LENGTH_SHORT).show();
				if (StringUtil.isNull(member.getHoursing()) != true
						&& member.getHoursingId() != null && member.getHoursingId() > 0) {
					if (fromActivity != null && fromActivity.equals(CommonConstant.LOGIN_AC_FROM_INDEXCENTER)) {
						Intent intent = new Intent(context, MemberCenterActivity.class);
						startActivity(intent);
					} else if (fromActivity != null && fromActivity.equals("LoginResetPasswordActivity")) {
						Intent intent = new Intent(context, SocietyIndexActivity.class);
						startActivity(intent);
						LoginNewActivity.this.finish();
					} else if (fromActivity != null && fromActivity.equals("ChangePasswordActivity")) {
						Intent intent = new Intent(context, SocietyIndexActivity.class);
						startActivity(intent);
						LoginNewActivity.this.finish();
					} else
						onBackPressed();
				} else {
					Intent intent = new Intent(context,SocietyCheckSelectHousingActivity.class);
					startActivity(intent);
				}
				LoginNewActivity.this.finish();
			} else {
				Toast.makeText(LoginNewActivity.this, "登录失败请重新操作",
						Toast.LENGTH_SHORT).show();
			}
		}

	};
	/************************** 新浪快速登录 End **************************/

	/************************** 上传照片 Start **************************/
	private class uploadMemberPhoto implements Runnable {

		/**
		 * The avatar file from savePhotoToSDCard, sent as the "memberPhoto" part along with the
		 * memberId form field.
		 */
		private File uploadFile;
		private Map<String, String> uploadMap;

		public uploadMemberPhoto(File file, Map<String, String> map) {
			this.uploadFile = file;
			this.uploadMap = map;
		}

		@Override
		public void run() {
			// The URL comes from the "uploadMemberPhoto" config key, and the upload result is not
			// checked.
			String url = FileUtil.getConfigProperty(context,
					"uploadMemberPhoto");
			HttpRequestUtil.uploadFile(url, "memberPhoto",
					new File[] { uploadFile }, uploadMap);
		}

	}
	/************************** 上传照片 End **************************/

}
