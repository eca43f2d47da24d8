/*
 * Robolectric screen tests for log-in, phone registration, registration as a business member,
 * forgotten and reset password, password change, and the settings pages and version check. Each
 * test drives the real activities with the start, type, click and waitFor helpers against the
 * server started for it, whose account lilei with password 123456 and phone 13800000001 several
 * tests use. Outcomes are read from toasts, the next started intent, CommonConstant.MEMBER_INFO
 * and the member records that MemberXmlUpdateServiceImpl stores. Server calls finish off the main
 * thread, so tests wait with waitFor or waitForToast before asserting, except where the app
 * rejects input before calling the server.
 */
package cn.welsavik.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.ChangePasswordActivity;
import cn.welsavik.control.activity.LoginForgotPasswordActivity;
import cn.welsavik.control.activity.LoginNewActivity;
import cn.welsavik.control.activity.LoginResetPasswordActivity;
import cn.welsavik.control.activity.MemberBusinessRegistActivity;
import cn.welsavik.control.activity.RegisterNewActivity;
import cn.welsavik.control.activity.SettingActivity;
import cn.welsavik.control.activity.societyContent.SocietyCheckSelectHousingActivity;
import cn.welsavik.control.view.AlertView;
import cn.welsavik.pojo.Member;
import cn.welsavik.pojo.SocietyJoin;
import cn.welsavik.service.impl.MemberAddServiceImpl;
import cn.welsavik.service.impl.MemberQueryServiceImpl;
import cn.welsavik.service.impl.MemberXmlUpdateServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.update.DownLoadService;
import cn.welsavik.zan_society.R;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMMessage;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Log in, register, register a business, forgot and reset password, change password, settings. */
public class AccountTest extends ScreenSupport {

	/**
	 * Opens the log-in screen from the intent that ActivityUtil.showLoginActivity starts.
	 */
	private LoginNewActivity openLogin() {
		return start(shown(ActivityUtil::showLoginActivity));
	}

	/** Logs in through the chat-enabled log-in screen. */
	private LoginNewActivity logInOnScreen(String userName, String password) {
		// Opens a fresh log-in screen and submits the credentials; it does not wait, so callers
		// wait for isFinishing or a toast.
		return logInOnScreen(openLogin(), userName, password);
	}

	/**
	 * Takes a screen that is already open, so a test can tick options first or reuse the screen
	 * that a password change leads to.
	 */
	private LoginNewActivity logInOnScreen(LoginNewActivity login, String userName, String password) {
		type(login, R.id.login_new_username_et, userName);
		type(login, R.id.login_new_password_et, password);
		click(login, R.id.login_new_btn);
		return login;
	}

	/** Agrees on the agreement screen the caller opened for a result, and hands the answer back. */
	private static void agree(Activity caller) {
		// peek leaves the request queued; receiveResult below answers this same intent with the
		// agreement's code and data, so the caller goes on as after a real agreement.
		Intent request = shadowOf(caller).peekNextStartedActivityForResult().intent;
		Activity agreement = start(request);
		click(agreement, R.id.treaty_sure);
		// Tapping the sure button must finish the agreement screen, otherwise it hands back no
		// result.
		assertTrue(agreement.isFinishing());
		shadowOf(caller).receiveResult(request, shadowOf(agreement).getResultCode(), shadowOf(agreement).getResultIntent());
	}

	@Test
	public void logInKeepsTheMemberAndGoesBack() {
		LoginNewActivity login = logInOnScreen("lilei", "123456");

		// The screen finishes only after the server's answer is posted back to the main looper,
		// which waitFor keeps running.
		waitFor(login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals("lilei", CommonConstant.MEMBER_INFO.getUserName());
		assertNotNull(CommonConstant.MEMBER_INFO.getMemId());
		// 已入住海湾花园；聊天账号已登录
		assertTrue(ActivityUtil.isSettledHousing());
		assertTrue(EMChat.getInstance().isLoggedIn());
		// The last stored record is the one this log-in wrote.
		List<Member> stored = new MemberXmlUpdateServiceImpl(context).queryMemberInfoXml();
		assertEquals("lilei", stored.get(stored.size() - 1).getUserName());
		assertNull(stored.get(stored.size() - 1).getPassword()); // 密码不存到本地
		// 聊天好友存入本地（此处只有“申请与通知”一项）
		try (android.database.Cursor contacts = context.openOrCreateDatabase("zan_society_talk.db", 0, null)
				.rawQuery("select nick from contacts where username = ?", new String[] { "item_new_friends" })) {
			assertTrue(contacts.moveToFirst());
			assertEquals("应用与通知", contacts.getString(0));
		}
		// 再输错密码：聊天仍是他的账号，下次填入的仍是对的密码
		logInOnScreen("lilei", "wrong99");
		waitForToast("您输入的用户名或密码错误！");
		// The sender of a new chat message shows which chat account is logged in; it must still be
		// lilei's member id as text after the failed attempt.
		assertEquals(String.valueOf(CommonConstant.MEMBER_INFO.getMemId()), EMMessage.createSendMessage(EMMessage.Type.TXT).getFrom());
		assertEquals("123456", CommonConstant.NOAESPWD);
	}

	@Test
	public void wrongPasswordShowsTheErrorAndStays() {
		LoginNewActivity login = logInOnScreen("lilei", "wrong99");

		waitForToast("您输入的用户名或密码错误！");
		assertFalse(login.isFinishing());
		// A failed log-in leaves no current member in memory.
		assertNull(CommonConstant.MEMBER_INFO);
	}

	@Test
	public void logInWithoutNetworkAsksToCheckIt() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the check runs on the click itself, which is why the toast below
		// is read without waiting.
		shadowOf(cm).setActiveNetworkInfo(null);
		LoginNewActivity login = logInOnScreen("lilei", "123456");

		assertEquals("请先检查您的网络", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertNull(CommonConstant.MEMBER_INFO);
	}

	@Test
	public void qqQuickLogInThroughTheSignInPage() throws Exception {
		LoginNewActivity login = openLogin();
		click(login, R.id.login_new_qq_quickLogin_rl);
		WebView web = (WebView) login.findViewById(R.id.activity_qq_quick_login_new_webview);
		// The quick log-in page is loaded into the WebView asynchronously, so the test waits for a
		// URL.
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);

		// The member signs in on the page, which then sends the browser on with the open id and token.
		String page = fetch(shadowOf(web).getLastLoadedUrl() + "&nickname=" + java.net.URLEncoder.encode("小明", "UTF-8"));
		// Group 1 is the text after url= up to the closing quote, a path on the server, which is
		// why the server's base address is put in front of it.
		Matcher m = Pattern.compile("url=([^\"]+)\"").matcher(page);
		// The fetched page is the failure message, so a page without the redirect shows what came
		// back.
		assertTrue(page, m.find());
		String next = System.getProperty("server") + m.group(1);
		// Calling onPageStarted with the redirect URL is how the app's WebViewClient receives the
		// open id and token, as when a browser follows the redirect.
		shadowOf(web).getWebViewClient().onPageStarted(web, next, null);

		waitFor(login::isFinishing);
		assertEquals("小明", CommonConstant.MEMBER_INFO.getNickName());
		assertNotNull(CommonConstant.MEMBER_INFO.getMemId());
		// 新会员还没有入住小区
		assertEquals(SocietyCheckSelectHousingActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		// QQ头像上传为会员头像
		Member again = new Member();
		again.setQuickLoginOpenId(CommonConstant.QQ_OPEN_ID);
		// The avatar upload finishes after the screen closes, so the member found by the QQ open
		// id is polled until his photo is set.
		waitFor(() -> new MemberQueryServiceImpl(context).qqQuickLoginByPhone(again).getMemberPhoto() != null);
	}

	private static String fetch(String url) throws Exception {
		// The stream is closed by try-with-resources, and the whole body is decoded as UTF-8.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** From the log-in's 忘记密码: asks a captcha for lilei's phone, then enters the given one and goes on. */
	private LoginForgotPasswordActivity forgotWithCaptcha(LoginNewActivity login, Supplier<String> captcha) {
		click(login, R.id.login_forget_password);
		LoginForgotPasswordActivity forgot = start(nextStarted(login));
		type(forgot, R.id.forgot_password_phone, "13800000001");
		click(forgot, R.id.forgot_password_get_yanzheng_bt);
		// The Supplier is called only after this toast confirms the send, so a captcha read from
		// the server is the one just issued.
		waitForToast("验证码获取成功，请您注意查收短信!");
		type(forgot, R.id.forgot_password_get_yanzheng_et, captcha.get());
		click(forgot, R.id.forgot_password_next);
		return forgot;
	}

	/** Types the phone, then moves to the password box, which checks the phone with the server. */
	private RegisterNewActivity registerScreenWithPhone(String phone) {
		LoginNewActivity login = openLogin();
		click(login, R.id.login_new_user_register);
		RegisterNewActivity register = start(nextStarted(login));
		type(register, R.id.register_new_username_et, phone);
		// Moving focus to the password box is what starts the server's check of the phone number.
		register.findViewById(R.id.register_new_pwd_et).requestFocus();
		waitForToast("手机号验证成功，请您输入密码！");
		type(register, R.id.register_new_pwd_et, "abc12345");
		click(register, R.id.register_new_yan_title_tv);
		return register;
	}

	@Test
	public void registerByPhoneWithTheCaptchaThenLogIn() {
		RegisterNewActivity register = registerScreenWithPhone("13900000077");
		// The captcha is read only after the screen has asked the server to send one.
		type(register, R.id.register_new_yan_et, captchaFor("13900000077"));
		click(register, R.id.register_new_btn);
		// Registering first opens the agreement for a result, and the registration goes on only
		// after it is agreed.
		agree(register);

		waitFor(register::isFinishing);
		assertEquals("注册成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(SocietyCheckSelectHousingActivity.class.getName(), nextStarted(register).getComponent().getClassName());

		// Clearing the member in memory, then logging in through the service, proves the new
		// account's password works at the server.
		CommonConstant.MEMBER_INFO = null;
		logIn("13900000077", "abc12345");
		assertNotNull(CommonConstant.MEMBER_INFO.getMemId());
	}

	@Test
	public void registerWithAWrongCaptchaIsRefused() {
		RegisterNewActivity register = registerScreenWithPhone("13900000078");
		// A captcha exists for the number, yet 000000 is typed, so the server must refuse it.
		captchaFor("13900000078");
		type(register, R.id.register_new_yan_et, "000000");
		click(register, R.id.register_new_btn);
		agree(register);

		waitForToast("验证码输入错误!");
		assertFalse(register.isFinishing());

		// with the captcha cleared, a second tap on register must not lead to the agreement again
		while (shadowOf(register).getNextStartedActivityForResult() != null) {
		}
		// The empty loop above takes every queued started-for-result intent, so the check below
		// sees only what the second tap starts.
		type(register, R.id.register_new_yan_et, "");
		click(register, R.id.register_new_btn);
		// Null means an empty captcha is rejected before the agreement screen opens.
		assertNull(shadowOf(register).getNextStartedActivityForResult());
	}

	@Test
	public void registerAsTheMemberOfAScannedBusiness() {
		// The scan screen looks the business up by the code on its QR card and opens this screen with it.
		SocietyJoin business = new MemberAddServiceImpl().queryBusinessByCode("B0001", context);
		// The screen locates the device; the registration carries the fix.
		locateInSeedCity();
		// The location properties set here are cleared after the test by ServerTest.stopServer.
		registerForTheBusiness(business, "13900000079");
	}

	@Test
	public void registerAsTheMemberOfAScannedBusinessWithoutALocationFix() {
		// No fix comes (location denied): the registration goes without coordinates.
		registerForTheBusiness(new MemberAddServiceImpl().queryBusinessByCode("B0001", context), "13900000080");
	}

	private void registerForTheBusiness(SocietyJoin business, String number) {
		Intent intent = new Intent(context, MemberBusinessRegistActivity.class);
		intent.putExtra("business", business);
		MemberBusinessRegistActivity screen = start(MemberBusinessRegistActivity.class, intent);
		// The fix comes while the member types.
		long typed = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > typed);
		type(screen, R.id.business_member_register_phone_edt, number);
		// The number is checked with the server once it has 11 digits; until then the button asks to retry.
		// Sending the captcha locks the number.
		EditText phone = (EditText) screen.findViewById(R.id.business_member_register_phone_edt);
		// Until the 11-digit number has been checked, a tap does not send the captcha; once it is
		// sent the phone box stops being focusable, so the loop keeps tapping until then.
		waitFor(() -> {
			if (phone.isFocusable()) {
				click(screen, R.id.business_member_register_captcha_gain_btn);
			}
			return !phone.isFocusable();
		});
		type(screen, R.id.business_member_register_password_edt, "abc12345");
		type(screen, R.id.business_member_register_verfiy_et, captchaFor(number));
		click(screen, R.id.business_member_register_btn);
		agree(screen);

		waitFor(screen::isFinishing);
		// The in-memory member is cleared so that logIn has to succeed at the server with the new
		// account's password.
		CommonConstant.MEMBER_INFO = null;
		logIn(number, "abc12345");
		assertNotNull(CommonConstant.MEMBER_INFO.getMemId());
	}

	@Test
	public void resetAForgottenPasswordThenLogInWithTheNewOne() {
		// lilei logs in and the screen closes before a fresh log-in screen is opened for the
		// forgotten-password path.
		waitFor(logInOnScreen("lilei", "123456")::isFinishing);
		LoginNewActivity login = openLogin();
		LoginForgotPasswordActivity forgot = forgotWithCaptcha(login, () -> captchaFor("13800000001"));

		// A correct captcha makes the forgot screen start the reset screen.
		Intent resetIntent = nextStarted(forgot);
		assertEquals(LoginResetPasswordActivity.class.getName(), resetIntent.getComponent().getClassName());
		LoginResetPasswordActivity reset = start(resetIntent);
		type(reset, R.id.reset_input_password, "newpw123");
		type(reset, R.id.reset_confirm_password, "newpw123");
		click(reset, R.id.reset_password_sure);
		assertEquals(LoginNewActivity.class.getName(), nextStarted(reset).getComponent().getClassName());

		// After the reset, the old password gets a member with no id from the server.
		assertNull(new MemberQueryServiceImpl(context).queryMemberInfo(login("lilei", "123456")).getMemId());
		// The new password also works when lilei logs in with his mail address as the user name.
		waitFor(logInOnScreen("lilei@example.com", "newpw123")::isFinishing); // 邮箱登录
		assertNotNull(CommonConstant.MEMBER_INFO.getMemId());
	}

	@Test
	public void resetWithAWrongCaptchaStays() {
		// 000000 is a wrong captcha, so the forgot screen must start nothing.
		LoginForgotPasswordActivity forgot = forgotWithCaptcha(openLogin(), () -> "000000");

		waitForToast("您的验证码输入有误，请查证后再输入!");
		assertNull(shadowOf(forgot).peekNextStartedActivity());
	}

	@Test
	public void changeThePasswordThenLogInAgain() {
		LoginNewActivity login = openLogin();
		click(login, R.id.login_new_rem_pwd_li); // 记住密码
		// Remember-password is ticked before the log-in so the test can check below that the
		// log-in screen opened after the change still leaves the password box empty.
		waitFor(logInOnScreen(login, "lilei", "123456")::isFinishing);
		ChangePasswordActivity change = start(shown(ActivityUtil::showChangePasswordActivity));
		type(change, R.id.change_old_passwword_et, "123456");
		type(change, R.id.change_new_passwword_et, "abc654321");
		type(change, R.id.change_new_passwword_again_et, "abc654321");
		click(change, R.id.change_password_next);

		// A successful change clears the current member and opens the log-in screen.
		Intent next = nextStarted(change);
		assertEquals(LoginNewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertNull(CommonConstant.MEMBER_INFO);
		// 打开的登录页不填旧密码；返回键不关掉它
		LoginNewActivity again = start(next);
		assertEquals("", text(again, R.id.login_new_password_et));
		// A full back press, down then up, must leave the log-in screen open.
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(again.isFinishing());
		waitFor(logInOnScreen(again, "lilei", "abc654321")::isFinishing);
		assertNotNull(CommonConstant.MEMBER_INFO.getMemId());
	}

	@Test
	public void changePasswordChecksTheFields() {
		// logIn sets the current member through the service, without the log-in screen.
		logIn("lilei", "123456");
		ChangePasswordActivity change = start(shown(ActivityUtil::showChangePasswordActivity));
		type(change, R.id.change_old_passwword_et, "123456");
		click(change, R.id.change_password_next);
		// With only the old password filled in, the screen refuses locally, so the toast is read
		// at once.
		assertEquals("请填写完整", ShadowToast.getTextOfLatestToast());

		type(change, R.id.change_new_passwword_et, "abc654321");
		type(change, R.id.change_new_passwword_again_et, "abc654322");
		click(change, R.id.change_password_next);
		// The new passwords differ by one digit, which is also caught before any server call.
		assertEquals("新密码两次输入不一致", ShadowToast.getTextOfLatestToast());

		type(change, R.id.change_old_passwword_et, "wrong99");
		type(change, R.id.change_new_passwword_again_et, "abc654321");
		click(change, R.id.change_password_next);
		// Only the old password goes to the server, so the toast is awaited, and the member stays
		// logged in.
		waitForToast("旧密码错误");
		assertNotNull(CommonConstant.MEMBER_INFO);
	}

	private SettingActivity openSettings() {
		return start(shown(ActivityUtil::showSettringActivity));
	}

	@Test
	public void logOutFromSettingsClearsTheMember() {
		logInOnScreen("lilei", "123456");
		// Waits until the member is set, instead of waiting for the screen to finish.
		waitFor(() -> CommonConstant.MEMBER_INFO != null);
		SettingActivity settings = openSettings();
		click(settings, R.id.activity_setting_log_out_btn);

		waitFor(settings::isFinishing);
		assertNull(CommonConstant.MEMBER_INFO);
		assertFalse(ActivityUtil.isLogin(context));
		List<Member> stored = new MemberXmlUpdateServiceImpl(context).queryMemberInfoXml();
		// Log-out marks the last stored record logout and keeps no password in it.
		assertEquals("logout", stored.get(stored.size() - 1).getLogState());
		assertNull(stored.get(stored.size() - 1).getPassword());
	}

	@Test
	public void logOutFromSettingsAfterTheAppWasRestartedLoggedIn() {
		logInOnScreen("lilei", "123456");
		waitFor(() -> CommonConstant.MEMBER_INFO != null);
		// a restarted process keeps the logged-in state on disk but no member in memory
		CommonConstant.MEMBER_INFO = null;
		SettingActivity settings = openSettings();
		click(settings, R.id.activity_setting_log_out_btn);

		waitFor(settings::isFinishing);
		List<Member> stored = new MemberXmlUpdateServiceImpl(context).queryMemberInfoXml();
		// Log-out still marks the stored record when the member exists only on disk.
		assertEquals("logout", stored.get(stored.size() - 1).getLogState());
	}

	@Test
	public void settingsOpenTheirPages() {
		SettingActivity settings = openSettings();
		click(settings, R.id.activity_setting_tell_friend_rl);
		Intent sms = nextStarted(settings);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// Telling a friend opens an SMS compose intent whose body holds 社区部落.
		assertTrue(sms.getStringExtra("sms_body").contains("社区部落"));

		click(settings, R.id.activity_setting_about_rl);
		assertEquals("cn.welsavik.control.activity.AboutUsActivity", nextStarted(settings).getComponent().getClassName());
		click(settings, R.id.activity_setting_apply_erweima_rl);
		assertEquals("cn.welsavik.control.activity.TwoDimensionDownActivity", nextStarted(settings).getComponent().getClassName());
	}

	@Test
	public void feedbackFromSettingsIsCheckedThenSent() {
		SettingActivity settings = openSettings();
		click(settings, R.id.activity_setting_feedback_rl);
		Activity feedback = start(nextStarted(settings));
		click(feedback, R.id.title_right_ll);
		// The feedback is checked in three steps: empty content, then the contact abc, which is
		// refused, then a phone number, which is accepted and sent.
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.activity_feedback_content_edt, "希望增加停车位信息");
		type(feedback, R.id.activity_feedback_contact_edt, "abc");
		click(feedback, R.id.title_right_ll);
		assertEquals("请输入正确的联系方式", ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.activity_feedback_contact_edt, "13800000001");
		click(feedback, R.id.title_right_ll);

		waitFor(feedback::isFinishing);
		assertEquals("提交成功,感谢您的反馈", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsVersionCheckOffersTheNewerVersionAndDownloadsIt() throws Exception {
		SettingActivity settings = openSettings();
		click(settings, R.id.activity_setting_version_rl);
		waitFor(() -> shownDialog(AlertView.class) != null);
		AlertView update = shownDialog(AlertView.class);
		// The update dialog shows the newer version number 1.1.0.
		assertTrue(((TextView) update.findViewById(R.id.update_new_version_number)).getText().toString().contains("1.1.0"));

		// 立即更新: the download service fetches the new package and opens its installer.
		DownLoadService service = Robolectric.buildService(DownLoadService.class).create().get();
		// The app binds to DownLoadService; registering this instance's binder with the shadow
		// application hands the binding to it.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(context, DownLoadService.class), service.onBind(new Intent()));
		// performClick returns true only when a click listener handled the tap.
		assertTrue(update.findViewById(R.id.du_submit).performClick());
		waitFor(() -> shadowOf(service).peekNextStartedActivity() != null);
		Intent install = shadowOf(service).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent points at the downloaded package, which must not be empty.
		assertTrue(new File(install.getData().getPath()).length() > 0);
	}

	@Test
	public void settingsVersionCheckSaysTheInstalledOneIsNewest() throws Exception {
		// The installed versionCode is raised to 2, and the version check must then report that no
		// newer version exists and show no dialog.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionCode = 2;
		SettingActivity settings = openSettings();
		click(settings, R.id.activity_setting_version_rl);
		waitForToast("当前版本已是最新版本！");
		assertNull(shownDialog(AlertView.class));
	}
}
