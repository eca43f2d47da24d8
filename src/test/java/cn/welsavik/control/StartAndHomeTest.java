package cn.welsavik.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.LoadAppActivity;
import cn.welsavik.control.activity.WelcomeActivity;
import cn.welsavik.control.activity.societyContent.SocietyIndexActivity;
import cn.welsavik.control.activity.societyContent.SocietyWeatherForecastActivity;
import cn.welsavik.control.view.AlertView;
import cn.welsavik.zan_society.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** Jobs 1 to 4 and 7: the start, the home screen, the tab bar, the weather forecast and the app update. */
public class StartAndHomeTest extends ScreenSupport {

	private Intent launcher() {
		return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
	}

	/** As after an earlier start of this version: the guide has been shown. */
	private void startedBefore() throws Exception {
		int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("versionCode", versionCode).commit();
	}

	private static String className(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void firstStartShowsTheGuideThenHome() {
		LoadAppActivity splash = start(LoadAppActivity.class, launcher());
		Intent guideIntent = nextStarted(splash);
		assertEquals(WelcomeActivity.class.getName(), className(guideIntent));
		assertTrue(splash.isFinishing());
		// 推送已启动：推送服务绑定了本机
		waitFor(() -> CommonConstant.CHANNEL_ID != null && CommonConstant.USER_ID != null);

		WelcomeActivity guide = start(guideIntent);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.welcome_pager);
		View enter = guide.findViewById(R.id.welcome_start_btn);
		assertEquals(View.GONE, enter.getVisibility());
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		assertEquals(View.VISIBLE, enter.getVisibility());
		assertTrue(enter.performClick());

		assertEquals(SocietyIndexActivity.class.getName(), className(nextStarted(guide)));
		assertTrue(guide.isFinishing());
	}

	@Test
	public void laterStartGoesFromTheSplashToHomeWithAdvertsAndTheLocatedCitysWeather() throws Exception {
		startedBefore();
		locateInSeedCity();
		LoadAppActivity splash = start(LoadAppActivity.class, launcher());
		Intent homeIntent = nextStarted(splash);
		assertEquals(SocietyIndexActivity.class.getName(), className(homeIntent));
		assertTrue(splash.isFinishing());

		SocietyIndexActivity home = start(homeIntent);
		// 中部广告位：种子数据里深圳市的广告
		waitFor(() -> home.findViewById(R.id.index_center_adv_rl).getVisibility() == View.VISIBLE);
		ViewPager adverts = (ViewPager) home.findViewById(R.id.society_index_center_adv_pager);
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
		shadowOf(cm).setActiveNetworkInfo(null);
		LoadAppActivity splash = start(LoadAppActivity.class, launcher());
		assertEquals(SocietyIndexActivity.class.getName(), className(shadowOf(splash).getNextStartedActivity()));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void eachTabOfTheBarOpensItsScreen() {
		SocietyIndexActivity home = start(SocietyIndexActivity.class, new Intent(context, SocietyIndexActivity.class));
		String[][] tabs = { { "card", "cn.welsavik.control.activity.societyContent.SocietyNeighborExchangeNewActivity" },
				{ "capture", "cn.welsavik.control.activity.memberCenter.MemberFriendAddScanActivity" },
				{ "oftenuse", "cn.welsavik.control.activity.memberCenter.MemberCommonUsedActivity" },
				{ "member", "cn.welsavik.control.activity.MemberCenterActivity" } };
		for (String[] tab : tabs) {
			int id = home.getResources().getIdentifier("base_tab_" + tab[0] + "_rl", "id", home.getPackageName());
			assertTrue(home.findViewById(id).performClick());
			assertEquals(tab[1], className(shadowOf(home).getNextStartedActivity()));
		}
		// 当前所在的首页不再打开
		assertTrue(home.findViewById(R.id.base_tab_index_rl).performClick());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void weatherForecastShowsTheChosenCitysDays() {
		context.getSharedPreferences("switch_title", 0).edit().putString("switch_city_name", "深圳市").commit();
		SocietyIndexActivity home = start(SocietyIndexActivity.class, new Intent(context, SocietyIndexActivity.class));
		assertTrue(home.findViewById(R.id.index_into_weather_ll).performClick());
		Activity forecast = start(nextStarted(home));
		assertEquals(SocietyWeatherForecastActivity.class, forecast.getClass());

		TextView pm25 = (TextView) forecast.findViewById(R.id.weather_pm25);
		waitFor(() -> pm25.getText().length() > 0);
		assertEquals("深圳市", ((TextView) forecast.findViewById(R.id.weather_switch_city)).getText().toString());
		assertEquals("30", pm25.getText().toString());
		assertTrue(((TextView) forecast.findViewById(R.id.weather_tianqi1)).getText().length() > 0);
		assertTrue(((TextView) forecast.findViewById(R.id.weather_tianqi3)).getText().length() > 0);
	}

	@Test
	public void updateNewerThanTheInstalledVersionShowsTheUpdateDialog() {
		start(SocietyIndexActivity.class, new Intent(context, SocietyIndexActivity.class));
		waitFor(() -> shownDialog(AlertView.class) != null);
	}

	@Test
	public void updateNotNewerThanTheInstalledVersionShowsNoDialog() throws Exception {
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionCode = 2;
		start(SocietyIndexActivity.class, new Intent(context, SocietyIndexActivity.class));
		// 版本检查只在首次进入首页时进行
		waitFor(() -> CommonConstant.NEW_VERSION_NUM != null);
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertNull(shownDialog(AlertView.class));
	}
}
