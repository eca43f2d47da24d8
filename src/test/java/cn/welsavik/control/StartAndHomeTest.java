/*
 * Drives the app's start flow and home screen as Activity tests. The splash goes to the guide on a
 * first start and to home when the current version code is already stored, or when there is no
 * network. From home, the tests click the tab bar and the service entries, choose a borough or
 * switch city through the pop-up, react to a sign-in elsewhere, open the forecast and check the
 * update dialog. Screens pass control through started intents that each test follows with
 * `nextStarted`/`start`. They share state through `CommonConstant` statics and
 * `SharedPreferences`.
 */
package cn.welsavik.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.LoadAppActivity;
import cn.welsavik.control.activity.LoginNewActivity;
import cn.welsavik.control.activity.WelcomeActivity;
import cn.welsavik.control.activity.memberCenter.MemberHousingActivity;
import cn.welsavik.control.activity.societyContent.SocietyIndexActivity;
import cn.welsavik.control.activity.societyContent.SocietyWeatherForecastActivity;
import cn.welsavik.control.view.AlertView;
import cn.welsavik.pojo.Member;
import cn.welsavik.service.impl.MemberXmlUpdateServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.zan_society.R;

import com.easemob.chat.EMChatManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start, the home screen, the tab bar, the weather forecast and the app update; from the
 * home also my housing and switching city.
 */
public class StartAndHomeTest extends ScreenSupport {

	/** The device has a fix, so the home screen's location wait ends at once. */
	@Before
	public void located() {
		locateInSeedCity();
	}

	private Intent launcher() {
		// This is the intent a launcher icon sends, so it reaches whichever screen the manifest
		// marks as the entry.
		return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
	}

	/** As after an earlier start of this version: the guide has been shown. */
	private void startedBefore() throws Exception {
		int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		// The preference is stored under "versionCode" with `commit` rather than `apply`, so it is
		// written before the splash starts and reads it.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("versionCode", versionCode).commit();
	}

	private static String className(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void firstStartShowsTheGuideThenHome() {
		// No version code is stored here, so the splash treats this as a first start and opens the
		// guide.
		LoadAppActivity splash = start(LoadAppActivity.class, launcher());
		Intent guideIntent = nextStarted(splash);
		assertEquals(WelcomeActivity.class.getName(), className(guideIntent));
		assertTrue(splash.isFinishing());
		// 推送已启动：推送服务绑定了本机
		waitFor(() -> CommonConstant.CHANNEL_ID != null && CommonConstant.USER_ID != null);

		WelcomeActivity guide = start(guideIntent);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.welcome_pager);
		View enter = guide.findViewById(R.id.welcome_start_btn);
		// The enter button stays hidden until the last page. With three pages, for example, moving
		// to item 2 shows it.
		assertEquals(View.GONE, enter.getVisibility());
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		assertEquals(View.VISIBLE, enter.getVisibility());
		// `performClick` returns true only when a click listener is set.
		assertTrue(enter.performClick());

		assertEquals(SocietyIndexActivity.class.getName(), className(nextStarted(guide)));
		assertTrue(guide.isFinishing());
	}

	@Test
	public void laterStartGoesFromTheSplashToHomeWithAdvertsAndTheLocatedCitysWeather() throws Exception {
		startedBefore();
		LoadAppActivity splash = start(LoadAppActivity.class, launcher());
		Intent homeIntent = nextStarted(splash);
		assertEquals(SocietyIndexActivity.class.getName(), className(homeIntent));
		assertTrue(splash.isFinishing());
		// 定位的地址已保存
		assertEquals("广东省深圳市南山区招商街道海湾路1号",
				context.getSharedPreferences("location_title", 0).getString("location_address", ""));
		// 服务器给的主题背景
		waitFor(() -> context.getSharedPreferences("time_xml", 0).contains("image_path"));
		// The introduction view stays hidden on a start that is not the first.
		assertEquals(View.GONE, splash.findViewById(R.id.activity_load_app_Introduction).getVisibility());

		SocietyIndexActivity home = start(homeIntent);
		// 中部广告位：种子数据里深圳市的广告
		waitFor(() -> home.findViewById(R.id.index_center_adv_rl).getVisibility() == View.VISIBLE);
		ViewPager adverts = (ViewPager) home.findViewById(R.id.society_index_center_adv_pager);
		// The seed data holds two adverts for the located city.
		assertEquals(2, adverts.getAdapter().getCount());
		// 定位城市的天气
		waitFor(() -> context.getSharedPreferences("weather_title", 0).contains("weather_save_time"));
		assertEquals("深圳市", context.getSharedPreferences("weather_title", 0).getString("weather_city_name", ""));
		assertNotNull(CommonConstant.INDEX_WEATHER_BG);
	}

	@Test
	public void startWithoutNetworkGoesStraightHome() throws Exception {
		startedBefore();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline, so the splash skips its loading and
		// goes to home at once.
		shadowOf(cm).setActiveNetworkInfo(null);
		LoadAppActivity splash = start(LoadAppActivity.class, launcher());
		assertEquals(SocietyIndexActivity.class.getName(), className(shadowOf(splash).getNextStartedActivity()));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void eachTabOfTheBarOpensItsScreen() {
		SocietyIndexActivity home = start(SocietyIndexActivity.class, new Intent(context, SocietyIndexActivity.class));
		// Each pair is a tab key and the expected screen class. The key is turned into the view id
		// "base_tab_<key>_rl", for example "business" becomes `base_tab_business_rl`.
		String[][] tabs = { { "business", "cn.welsavik.control.activity.cell.CellIndexActivity" },
				{ "card", "cn.welsavik.control.activity.societyContent.SocietyNeighborExchangeNewActivity" },
				{ "capture", "cn.welsavik.control.activity.memberCenter.MemberFriendAddScanActivity" },
				{ "oftenuse", "cn.welsavik.control.activity.memberCenter.MemberCommonUsedActivity" },
				{ "member", "cn.welsavik.control.activity.MemberCenterActivity" } };
		for (String[] tab : tabs) {
			int id = home.getResources().getIdentifier("base_tab_" + tab[0] + "_rl", "id", home.getPackageName());
			assertTrue(home.findViewById(id).performClick());
			// `getNextStartedActivity` takes the intent off the queue, so each tab's check sees
			// only the screen that tab started.
			assertEquals(tab[1], className(shadowOf(home).getNextStartedActivity()));
		}
		// 当前所在的首页不再打开
		assertTrue(home.findViewById(R.id.base_tab_index_rl).performClick());
		// Null means the home tab, already showing, started nothing.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	private static void touch(View view) {
		// The service entries are driven by a single `ACTION_UP` at (0,0) rather than
		// `performClick`. The assertion requires that the view consumed the event.
		assertTrue(view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0)));
	}

	@Test
	public void homeServicesOpenTheirScreensAndThePopUpChoosesABoroughOrAnotherCity() {
		logIn("lilei", "123456");
		// Home is given the member's housing, which the "my housing" entry needs.
		CommonConstant.HOUSING_INFO = CommonConstant.MEMBER_INFO.getHousing();
		SocietyIndexActivity home = start(SocietyIndexActivity.class, new Intent(context, SocietyIndexActivity.class));
		// The class names are relative to `cn.welsavik.control.activity`. "quanquan" has no
		// subpackage.
		String[][] services = {
				{ "chaoshipeisong", "societyContent.SocietyBussinessNewListActivity" },
				{ "qiyelianmeng", "societyContent.SocietyEnterpriseBusinessListActivity" },
				{ "quanquan", "SocietyCircleListActivity" },
				{ "choujiang", "societyContent.SocietyLotteryListActivity" },
				{ "more", "societyContent.SocietyServiceActivity" } };
		for (String[] service : services) {
			touch(home.findViewById(home.getResources().getIdentifier("index_other_service_" + service[0] + "_li", "id",
					home.getPackageName())));
			assertEquals("cn.welsavik.control.activity." + service[1], className(nextStarted(home)));
		}
		// 便民服务：便民分类
		touch(home.findViewById(R.id.index_other_service_bianminfuwu_rl));
		assertEquals("cn.welsavik.control.activity.societyContent.SocietyConveniencePeopleListPopActivity",
				className(nextStarted(home)));
		// 我的小区：物业公告、邻居、邻里论坛
		touch(home.findViewById(R.id.index_other_service_wodexiaoqu_li));
		Activity housing = start(nextStarted(home));
		assertEquals(MemberHousingActivity.class, housing.getClass());
		assertTrue(housing.findViewById(R.id.activity_my_neighborhood_tenement).performClick());
		assertEquals("cn.welsavik.control.activity.SocietyAnnouncementListActivity", className(nextStarted(housing)));
		assertTrue(housing.findViewById(R.id.activity_my_neighborhood_neighbors).performClick());
		// The neighbour list screen is expected to open on tab index 0.
		assertEquals(0, nextStarted(housing).getIntExtra("index", -1)); // 邻居 tab

		// 区域弹框：首页定位并保存地址后，服务器上深圳市的区
		waitFor(() -> CommonConstant.boroughlistAll != null && home.findViewById(R.id.society_index_city_ll).performClick());
		GridView boroughs = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.avtivity_index_borough_gridview);
		// Grid position 1 holds 南山区. Choosing it shows its name on home and stores its id "1".
		Button nanshan = (Button) boroughs.getAdapter().getView(1, null, boroughs)
				.findViewById(R.id.activity_index_borough_pop_item_button);
		assertEquals("南山区", nanshan.getText().toString());
		assertTrue(nanshan.performClick());
		assertEquals("南山区", ((TextView) home.findViewById(R.id.society_index_city_tv)).getText().toString());
		assertEquals("1", context.getSharedPreferences("get_choose_borough", 0).getString("get_choose_boroughid_select", ""));

		// 弹框里的“切换城市”：热门城市中选深圳市，回到首页显示全城
		assertTrue(home.findViewById(R.id.society_index_city_ll).performClick());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.activity_index_borough_pop_rlall).performClick());
		// The intent is peeked, not taken, because `receiveResult` below needs the same request to
		// match.
		Intent request = shadowOf(home).peekNextStartedActivityForResult().intent;
		Activity switchCity = start(request);
		waitFor(() -> {
			GridView hot = (GridView) switchCity.findViewById(R.id.check_hot_ciey_gv);
			return hot != null && hot.getAdapter() != null && hot.getAdapter().getCount() > 0;
		});
		// a search's results lie below the box it is typed in
		waitFor(() -> ((ListView) switchCity.findViewById(R.id.switch_city_lv)).getAdapter() != null);
		EditText name = (EditText) switchCity.findViewById(R.id.switch_city_search_name);
		name.setText("深");
		// Layout has to give the search list a height before its position can be compared.
		waitFor(() -> switchCity.findViewById(R.id.switch_city_search_lv).getHeight() > 0);
		// The search results must start at or below the bottom edge of the box the search was
		// typed in.
		assertTrue(top(switchCity.findViewById(R.id.switch_city_search_lv)) >= top(name) + name.getHeight());
		name.setText("");
		GridView hot = (GridView) switchCity.findViewById(R.id.check_hot_ciey_gv);
		TextView shenzhen = (TextView) hot.getAdapter().getView(0, null, hot).findViewById(R.id.adapter_check_select_city_tv);
		assertEquals("深圳市", shenzhen.getText().toString());
		assertTrue(shenzhen.performClick());
		assertTrue(switchCity.isFinishing());
		// The switch screen's result code and data are handed to home by hand, which then shows
		// the chosen city.
		shadowOf(home).receiveResult(request, shadowOf(switchCity).getResultCode(), shadowOf(switchCity).getResultIntent());
		assertEquals("深圳市", ((TextView) home.findViewById(R.id.society_index_city_tv)).getText().toString());
	}

	@Test
	public void aSignInOnAnotherDeviceLogsTheMemberOutAtHome() {
		logIn("lilei", "123456");
		SocietyIndexActivity home = start(SocietyIndexActivity.class, new Intent(context, SocietyIndexActivity.class));
		EMChatManager.getInstance().signedInElsewhereForTest();

		// Logging out clears the member, makes `isLogin` false and marks the last stored member
		// record "logout".
		waitFor(() -> CommonConstant.MEMBER_INFO == null);
		assertFalse(ActivityUtil.isLogin(context));
		List<Member> stored = new MemberXmlUpdateServiceImpl(context).queryMemberInfoXml();
		assertEquals("logout", stored.get(stored.size() - 1).getLogState());
		// 下线通知：确定后去登录
		AlertDialog notice = null;
		// Only dialogs of exactly `AlertDialog` whose base context is home are kept, and the last
		// such dialog shown wins.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.getClass() == AlertDialog.class && ((ContextWrapper) d.getContext()).getBaseContext() == home) {
				notice = (AlertDialog) d;
			}
		}
		assertTrue(notice.isShowing());
		assertTrue(notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
		assertEquals(LoginNewActivity.class.getName(), className(nextStarted(home)));
	}

	@Test
	public void weatherForecastShowsTheChosenCitysDays() {
		// The chosen city is stored where the forecast screen reads it, so the forecast shows that
		// city's days.
		context.getSharedPreferences("switch_title", 0).edit().putString("switch_city_name", "深圳市").commit();
		SocietyIndexActivity home = start(SocietyIndexActivity.class, new Intent(context, SocietyIndexActivity.class));
		assertTrue(home.findViewById(R.id.index_into_weather_ll).performClick());
		Activity forecast = start(nextStarted(home));
		assertEquals(SocietyWeatherForecastActivity.class, forecast.getClass());

		TextView pm25 = (TextView) forecast.findViewById(R.id.weather_pm25);
		waitFor(() -> pm25.getText().length() > 0);
		assertEquals("深圳市", ((TextView) forecast.findViewById(R.id.weather_switch_city)).getText().toString());
		// The seed data gives the city a PM2.5 of 30.
		assertEquals("30", pm25.getText().toString());
		assertTrue(((TextView) forecast.findViewById(R.id.weather_tianqi1)).getText().length() > 0);
		assertTrue(((TextView) forecast.findViewById(R.id.weather_tianqi3)).getText().length() > 0);
	}

	@Test
	public void updateNewerThanTheInstalledVersionShowsTheUpdateDialog() {
		start(SocietyIndexActivity.class, new Intent(context, SocietyIndexActivity.class));
		// The test passes only if an `AlertView` dialog appears before `waitFor` gives up.
		waitFor(() -> shownDialog(AlertView.class) != null);
	}

	@Test
	public void updateNotNewerThanTheInstalledVersionShowsNoDialog() throws Exception {
		// Raising the installed version code to 2 makes the server's version not newer.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionCode = 2;
		start(SocietyIndexActivity.class, new Intent(context, SocietyIndexActivity.class));
		// 版本检查只在首次进入首页时进行
		waitFor(() -> CommonConstant.NEW_VERSION_NUM != null);
		// After the version is known, a short pause and an idle main looper give any dialog the
		// check would post its chance to show, so the null below means none was posted.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertNull(shownDialog(AlertView.class));
	}
}
