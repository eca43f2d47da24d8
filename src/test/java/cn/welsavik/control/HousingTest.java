/*
 * Covers the housing screens: settling a member into a housing by city, borough and housing,
 * recommending a new housing, and the housing home with its business list, search history and
 * today's offers. Lists and grids are read by building each row through the adapter's getView and
 * clicking the view that carries the listener, since rows are not laid out on screen. Screens are
 * reached by following the intent each one starts, and most steps wait for server data before
 * acting. CommonConstant's MEMBER_INFO and HOUSING_INFO hold the logged-in and settled state that
 * the screens read, so tests set them directly or through logIn.
 */
package cn.welsavik.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.MemberRecommendHoursing;
import cn.welsavik.control.activity.cell.CellIndexActivity;
import cn.welsavik.control.activity.cell.CellSearchAllActivity;
import cn.welsavik.control.activity.cell.CellTodaySpecialOfferActivity;
import cn.welsavik.control.activity.societyContent.SocietyCheckSelectBoroughActivity;
import cn.welsavik.control.activity.societyContent.SocietyCheckSelectCityActivity;
import cn.welsavik.control.activity.societyContent.SocietyCheckSelectHousingActivity;
import cn.welsavik.control.activity.societyContent.SocietyFindBusinessActivity;
import cn.welsavik.control.activity.societyContent.SocietyIndexActivity;
import cn.welsavik.pojo.Housing;
import cn.welsavik.pojo.SocietyJoin;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.zan_society.R;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Choosing city, borough and housing, recommending a housing; the housing home, its search and offers. */
public class HousingTest extends ScreenSupport {

	/** The row of the adapter whose text view shows this name, clicked as a user would. */
	private static void clickRow(GridView grid, int textId, String name) {
		// Cities and districts come from the server, so the adapter is empty or null until they
		// arrive.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		Adapter adapter = grid.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, grid);
			TextView text = (TextView) row.findViewById(textId);
			if (name.equals(text.getText().toString())) {
				// performClick returns true only when the view has a click listener, so this also
				// checks that the text view, not the grid cell, handles the tap.
				assertTrue(text.performClick());
				return;
			}
		}
		// Reaching here means no row showed the name, which fails the test instead of clicking the
		// wrong row.
		throw new AssertionError(name + " not listed");
	}

	@Test
	public void choosingCityBoroughAndHousingSettlesTheMemberThere() {
		logIn("lilei", "123456");
		// The housing screen is started from the intent that ActivityUtil would send, so it gets
		// the same extras as in the app.
		Intent intent = shown(ActivityUtil::showSocietyCheckSelectHousingActivity);
		ActivityController<SocietyCheckSelectHousingActivity> controller = Robolectric
				.buildActivity(SocietyCheckSelectHousingActivity.class, intent).setup();
		SocietyCheckSelectHousingActivity housing = controller.get();

		assertTrue(housing.findViewById(R.id.mark_select_city_ll).performClick());
		SocietyCheckSelectCityActivity city = start(nextStarted(housing));
		// The hot cities grid is inside a list header; picking a city starts the borough screen.
		clickRow(hotCities(city), R.id.adapter_check_select_city_tv, "深圳市");

		SocietyCheckSelectBoroughActivity borough = start(nextStarted(city));
		clickRow((GridView) borough.findViewById(R.id.check_select_borough_gv), R.id.search_soreicy_district_name, "南山区");
		// Picking a district closes the borough screen, which returns control to the housing
		// screen.
		assertTrue(borough.isFinishing());

		// Back on the housing screen, which lists the borough's housings.
		controller.pause().stop().restart().start().resume();
		ListView list = ((PullToRefreshListView) housing.findViewById(R.id.check_society_info_list)).getRefreshableView();
		waitFor(() -> rowOf(list, "兰溪谷") >= 0);
		ListAdapter adapter = list.getAdapter();
		int position = rowOf(list, "兰溪谷");
		assertTrue("兰溪谷 listed", position >= 0);
		// The position is also passed as the id; the click opens the confirm dialog instead of
		// settling at once.
		list.performItemClick(adapter.getView(position, null, list), position, position);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		assertTrue(confirm.findViewById(R.id.doalog_determine_delete_member_mood_flag).performClick());

		waitFor(housing::isFinishing);
		assertEquals("入住成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("兰溪谷", CommonConstant.HOUSING_INFO.getName());
		// 服务器记下了入住的小区
		logIn("lilei", "123456");
		assertEquals("兰溪谷", CommonConstant.MEMBER_INFO.getHousing().getName());
	}

	/** The row of the list showing the housing of this name, or -1. */
	private static int rowOf(ListView list, String name) {
		ListAdapter adapter = list.getAdapter();
		// The null check is in the loop condition, so a list with no adapter yet gives -1 and can
		// be polled by waitFor.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// Only Housing items count; headers or footers that are not Housing never match.
			if (item instanceof Housing && name.equals(((Housing) item).getName())) {
				return i;
			}
		}
		return -1;
	}

	private static GridView hotCities(SocietyCheckSelectCityActivity city) {
		ListView all = (ListView) city.findViewById(R.id.check_select_city_lv);
		// The hot cities sit in the list's header.
		final GridView[] grid = new GridView[1];
		waitFor(() -> {
			if (all.getAdapter() == null) {
				return false;
			}
			for (int i = 0; i < all.getAdapter().getCount(); i++) {
				View v = all.getAdapter().getView(i, null, all);
				// Header views come back from getView like rows; only the header holds the hot
				// cities grid, so the first row with it wins.
				View g = v.findViewById(R.id.check_hot_ciey_gv);
				if (g != null) {
					grid[0] = (GridView) g;
					return true;
				}
			}
			return false;
		});
		return grid[0];
	}

	/** Opens the area pop-up of this row, once the areas have come, and picks the named one. */
	private static void pickArea(Activity screen, int rowId, String name) {
		waitFor(() -> {
			// The row is clicked again on each check because the pop-up only opens once the areas
			// have loaded; earlier taps open nothing.
			screen.findViewById(rowId).performClick();
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return popup != null && popup.isShowing();
		});
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.activity_address_choose_popup_listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (name.equals(((TextView) row.findViewById(R.id.adapter_goods_list_popup_tv)).getText().toString())) {
				// performItemClick runs the list's item listener with the row found, as a tap on
				// it would.
				list.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	@Test
	public void recommendAHousingInTheChosenArea() {
		logIn("lilei", "123456");
		// 找不到小区时，小区选择页的“推荐小区”打开此页
		MemberRecommendHoursing screen = start(MemberRecommendHoursing.class,
				new Intent(context, MemberRecommendHoursing.class));
		EditText name = (EditText) screen.findViewById(R.id.recommend_hoursing_name);
		name.setText("蔚蓝海岸");
		assertTrue(screen.findViewById(R.id.recommend_hoursing_submit).performClick());
		// Submitting with only a name is refused until province, city and borough are chosen.
		assertEquals("选择区域后才能提交", ShadowToast.getTextOfLatestToast());

		// Order matters: each level's areas depend on the one picked before it.
		pickArea(screen, R.id.recommend_hoursing_province_ll, "广东省");
		pickArea(screen, R.id.recommend_hoursing_city_ll, "深圳市");
		pickArea(screen, R.id.recommend_hoursing_borough_ll, "南山区");
		assertEquals("南山区", ((TextView) screen.findViewById(R.id.recommend_hoursing_borough)).getText().toString());
		assertTrue(screen.findViewById(R.id.recommend_hoursing_submit).performClick());

		// 服务器收下推荐：提示等待审核
		waitFor(() -> ShadowDialog.getLatestDialog().getClass() == AlertDialog.class);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The cleared name field shows the screen accepted the recommendation and reset its form.
		assertEquals("", name.getText().toString());
	}

	/** Waits until the list shows the business of this title. */
	private static void waitForBusiness(ListView list, String title) {
		// the list's load-more footer is a row before the businesses come
		waitFor(() -> {
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				Object item = list.getAdapter().getItem(i);
				// Only SocietyJoin items match, so the footer row that is present before the data
				// arrives never ends the wait.
				if (item instanceof SocietyJoin && title.equals(((SocietyJoin) item).getTitle())) {
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void housingHomeListsTheServersBusinessesSearchesAndShowsTodaysOffers() {
		logIn("lilei", "123456");
		// The home screen reads the settled housing from HOUSING_INFO, which is taken from the
		// member just logged in.
		CommonConstant.HOUSING_INFO = CommonConstant.MEMBER_INFO.getHousing();
		locateInSeedCity();
		SocietyIndexActivity home = start(SocietyIndexActivity.class, new Intent(context, SocietyIndexActivity.class));
		assertTrue(home.findViewById(R.id.base_tab_business_rl).performClick());
		CellIndexActivity cell = start(nextStarted(home));
		waitForBusiness(((PullToRefreshListView) cell.findViewById(R.id.cell_index_list)).getRefreshableView(), "海湾超市");

		// 搜索：输入店铺名找店铺，点找店铺时记入搜索历史
		assertTrue(cell.findViewById(R.id.cell_index_search_center).performClick());
		CellSearchAllActivity search = start(nextStarted(cell));
		((EditText) search.findViewById(R.id.cell_search_all_edit)).setText("海湾");
		assertTrue(search.findViewById(R.id.cell_search_all_zhaodianpu).performClick());
		Intent find = nextStarted(search);
		assertEquals(SocietyFindBusinessActivity.class.getName(), find.getComponent().getClassName());
		// The typed text travels to the find-business screen as the "key" extra.
		assertEquals("海湾", find.getStringExtra("key"));
		ListView history = (ListView) search.findViewById(R.id.cell_search_all_history_listview);
		waitFor(() -> {
			// The delete button is tapped on each check; the history list is then expected to show
			// the saved "海湾" as its first entry.
			search.findViewById(R.id.cell_search_all_edit_delete).performClick();
			return history.getAdapter() != null && history.getAdapter().getCount() > 0
					&& ((Map<?, ?>) history.getAdapter().getItem(0)).get("text").equals("海湾");
		});
		// a tap on the 清空历史 footer row, outside its button, leaves the search as it is
		int footer = history.getAdapter().getCount() - 1;
		history.performItemClick(null, footer, footer);
		assertEquals("", ((EditText) search.findViewById(R.id.cell_search_all_edit)).getText().toString());
		assertEquals("海湾", ((Map<?, ?>) history.getAdapter().getItem(0)).get("text"));

		// 今日特惠
		assertTrue(cell.findViewById(R.id.index_other_cell_jinritehui_li).performClick());
		CellTodaySpecialOfferActivity offers = start(nextStarted(cell));
		waitForBusiness(((PullToRefreshListView) offers.findViewById(R.id.activity_cell_today_special_offer_new_lv))
				.getRefreshableView(), "海湾超市");
		// he is logged in and settled: no 登录 prompt
		assertEquals(View.GONE, offers.findViewById(R.id.no_login_ll).getVisibility());
		// logged out, 小区 puts the 登录 prompt in the list's room: the bar stays at the bottom
		View housing = offers.findViewById(R.id.activity_cell_today_special_offer_new_bottom_l3);
		int barTop = top(housing);
		// Clearing MEMBER_INFO logs the member out without touching the server.
		CommonConstant.MEMBER_INFO = null;
		assertTrue(offers.findViewById(R.id.activity_cell_today_special_offer_new_bottom_l1).performClick());
		// Tapping the housing tab is retried until the login prompt shows, since the screen may
		// still be busy with the tab tapped before.
		waitFor(() -> housing.performClick() && offers.findViewById(R.id.no_login_ll).getVisibility() == View.VISIBLE);
		// Runs the pending layout so the bar's top is measured after the prompt took its place.
		ShadowLooper.idleMainLooper();
		assertEquals(barTop, top(housing));
	}
}
