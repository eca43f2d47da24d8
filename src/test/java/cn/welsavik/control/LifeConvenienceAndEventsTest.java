/*
 * Tests the life knowledge tabs, the convenience people by sort, a lottery spin, a society with no
 * events and the service menu. Each test starts a screen with the intent extras it needs, waits
 * for server rows, then taps a row and follows the intent started to the next screen. Tab lists
 * are found through the tabbed screen's fragments, whose tags end with the tab position, and are
 * null until that fragment has a view. The lottery test drives the wheel's drawing surface by
 * hand, creating it before the spin and destroying it after, and then checks that one spin stored
 * one record.
 */
package cn.welsavik.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.IndicatorFragmentActivity;
import cn.welsavik.control.activity.SocietyPetListActivity;
import cn.welsavik.control.activity.societyContent.SocietyConveniencePeopleListActivity;
import cn.welsavik.control.activity.societyContent.SocietyConveniencePeopleListPopActivity;
import cn.welsavik.control.activity.societyContent.SocietyConveniencePopleInfoActivity;
import cn.welsavik.control.activity.societyContent.SocietyDoingsListActivity;
import cn.welsavik.control.activity.societyContent.SocietyLifeKnowledgeDetailActivity;
import cn.welsavik.control.activity.societyContent.SocietyLifeKnowledgeListActivity;
import cn.welsavik.control.activity.societyContent.SocietyLotteryListActivity;
import cn.welsavik.control.activity.societyContent.SocietyLotteryRotaryNewActivity;
import cn.welsavik.control.activity.societyContent.SocietyServiceActivity;
import cn.welsavik.control.view.LotteryView;
import cn.welsavik.service.impl.SocietyEventQueryServiceImpl;
import cn.welsavik.zan_society.R;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

/** Life knowledge by type, convenience people by sort, a lottery draw, the service menu. */
public class LifeConvenienceAndEventsTest extends CommunityTest {

	@Test
	public void lifeKnowledgeTabsListServerItemsByTypeAndOpenOne() {
		SocietyLifeKnowledgeListActivity life = start(SocietyLifeKnowledgeListActivity.class,
				new Intent(context, SocietyLifeKnowledgeListActivity.class));
		// The tab titles are read from the activity's mIndicator field by name.
		ViewGroup titles = (ViewGroup) field(life, "mIndicator");
		// The wait needs both the second tab title from the server and the first tab's rows, so
		// the checks below see loaded data.
		waitFor(() -> "健康养生".equals(((TextView) titles.getChildAt(1)).getText().toString())
				&& tips(life, 0) != null && tips(life, 0).getAdapter() != null && rows(tips(life, 0)).contains("冰箱除味"));
		assertEquals("居家窍门", ((TextView) titles.getChildAt(0)).getText().toString());
		String first = rows(tips(life, 0));
		assertTrue(first.contains("冰箱除味") && first.contains("去除水垢的小妙招"));
		// A tip of another type must not appear on the first tab.
		assertFalse(first.contains("冬季护肤要点"));

		// the third tab lists its own type only
		titles.getChildAt(2).performClick();
		waitFor(() -> tips(life, 2) != null && tips(life, 2).getAdapter() != null && rows(tips(life, 2)).contains("随手关灯省电"));
		assertFalse(rows(tips(life, 2)).contains("冰箱除味"));

		tapRow(tips(life, 2), 0);
		SocietyLifeKnowledgeDetailActivity detail = start(SocietyLifeKnowledgeDetailActivity.class,
				next(life, SocietyLifeKnowledgeDetailActivity.class));
		waitFor(() -> text(detail.getWindow().getDecorView()).contains("随手关灯省电"));
	}

	@Test
	public void lifeKnowledgeTabsSwitchBeforeTheTypesLoad() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the screen starts without its types loaded.
		shadowOf(cm).setActiveNetworkInfo(null);
		SocietyLifeKnowledgeListActivity life = start(SocietyLifeKnowledgeListActivity.class,
				new Intent(context, SocietyLifeKnowledgeListActivity.class));
		ViewGroup titles = (ViewGroup) field(life, "mIndicator");
		// Switching tabs before any types have loaded must not fail; the screen shows its
		// no-network layout instead.
		titles.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, life.findViewById(R.id.load_no_internet_rl).getVisibility());
	}

	@Test
	public void convenienceSortListsItsPeopleInTheCity() {
		Intent intent = new Intent(context, SocietyConveniencePeopleListPopActivity.class);
		// Both extras are read by the sort screen; cityId 1 is the city whose people are listed.
		intent.putExtra("cityId", 1);
		intent.putExtra("chooseIsHome", true);
		SocietyConveniencePeopleListPopActivity sorts = start(SocietyConveniencePeopleListPopActivity.class, intent);
		GridView grid = (GridView) sorts.findViewById(R.id.activity_society_convence_people_list_gv);
		waitFor(() -> grid.getAdapter() != null && rows(grid).contains("家电维修"));
		int n = 0;
		// The waitFor above proved some row holds "家电维修", so this scan finds its index n.
		while (!text(row(grid, n)).contains("家电维修")) {
			n++;
		}
		row(grid, n).findViewById(R.id.activity_society_convence_people_list_item_rl).performClick();

		SocietyConveniencePeopleListActivity people = start(SocietyConveniencePeopleListActivity.class,
				next(sorts, SocietyConveniencePeopleListActivity.class));
		ListView list = AnnouncementsAndPostsTest.refreshable(people, R.id.convenience_info_list);
		// Exactly one person is listed under this sort in this city.
		waitFor(() -> list.getAdapter() != null && AnnouncementsAndPostsTest.items(list).getCount() == 1);
		assertTrue(rows(list).contains("快修家电"));
		row(list, 0).findViewById(R.id.convenience_people_item_ll).performClick();
		SocietyConveniencePopleInfoActivity info = start(SocietyConveniencePopleInfoActivity.class,
				next(people, SocietyConveniencePopleInfoActivity.class));
		assertTrue(text(info.getWindow().getDecorView()).contains("快修家电"));
	}

	@Test
	public void lotteryDrawIsRecordedAndShown() {
		SocietyLotteryListActivity lotteries = start(SocietyLotteryListActivity.class,
				new Intent(context, SocietyLotteryListActivity.class));
		ListView list = AnnouncementsAndPostsTest.refreshable(lotteries, R.id.activity_lottery_list_listview);
		waitFor(() -> list.getAdapter() != null && AnnouncementsAndPostsTest.items(list).getCount() == 1);
		tapRow(list, 0);
		SocietyLotteryRotaryNewActivity wheel = start(SocietyLotteryRotaryNewActivity.class,
				next(lotteries, SocietyLotteryRotaryNewActivity.class));
		LotteryView view = (LotteryView) wheel.findViewById(R.id.member_lottery_rotary_view);
		// The wheel must be ready to draw before its surface is brought up.
		waitFor(() -> view.isStartDraw());
		// the device's surface comes up
		ShadowSurfaceView.FakeSurfaceHolder surface = ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(view))
				.getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
			// Robolectric creates no real surface, so each registered callback is told it was
			// created, which starts the wheel's drawing.
			callback.surfaceCreated(surface);
		}

		click(wheel, R.id.member_lottery_rotary_arrowBtn);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog shown = ShadowDialog.getLatestDialog();
		// Either dialog counts: one shows an award name, the other a result from the business.
		assertTrue(shown.findViewById(R.id.dialog_lottery_center_award_name) != null
				|| shown.findViewById(R.id.dialog_lottery_business_result_ok) != null);
		waitFor(() -> new SocietyEventQueryServiceImpl(context).queryLastLotteryRecord(1).size() >= 1);
		// the screen closes: its surface goes, which ends the wheel's draw thread
		for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
			callback.surfaceDestroyed(surface);
		}
		// one spin saves one record, however many frames it took
		long later = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > later);
		// After the wait, exactly one record is expected for one spin.
		assertEquals(1, new SocietyEventQueryServiceImpl(context).queryLastLotteryRecord(1).size());
	}

	@Test
	public void aSocietyWithoutEventsSaysSo() {
		// Society 999 has no events, so the list ends in the no-result layout.
		CommonConstant.SOCIETY_INFO.setId(999);
		SocietyDoingsListActivity doings = start(SocietyDoingsListActivity.class,
				new Intent(context, SocietyDoingsListActivity.class));
		waitFor(() -> doings.findViewById(R.id.load_noresult2_rl).getVisibility() == View.VISIBLE);
		assertEquals("您所在的小区暂时没有活动信息", text(doings, R.id.load_noresult2_text));
	}

	@Test
	public void serviceMenuListsServerSortsAndOpensPets() {
		Intent intent = new Intent(context, SocietyServiceActivity.class);
		// The service screen reads chooseIsHome from its intent, so the test sets it as the home
		// screen would.
		intent.putExtra("chooseIsHome", true);
		SocietyServiceActivity service = start(SocietyServiceActivity.class, intent);
		ListView sorts = (ListView) service.findViewById(R.id.loacl_service_list);
		waitFor(() -> sorts.getAdapter() != null && rows(sorts).contains("休闲娱乐"));
		assertTrue(rows(sorts).contains("餐饮美食"));

		click(service, R.id.loacl_service_pet);
		// Starting the pet list is the check that the pet entry opens it.
		start(SocietyPetListActivity.class, next(service, SocietyPetListActivity.class));
	}

	/** The list tab n of life knowledge shows, once its fragment is made. */
	private static ListView tips(IndicatorFragmentActivity life, int n) {
		for (Fragment fragment : AnnouncementsAndPostsTest.fragments(life)) {
			// The tag must end with ":" and the tab position, and the fragment must have a view,
			// or the tab's list is not yet made.
			if (fragment != null && fragment.getTag() != null && fragment.getTag().endsWith(":" + n) && fragment.getView() != null) {
				return ((PullToRefreshListView) fragment.getView().findViewById(R.id.lifeknowledge_listview_base)).getRefreshableView();
			}
		}
		// null means the tab's fragment or view does not exist yet, which callers test before
		// reading the list.
		return null;
	}
}
