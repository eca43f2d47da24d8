package cn.welsavik.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.cell.CellIndexActivity;
import cn.welsavik.control.activity.societyContent.SocietyCheckSelectBoroughActivity;
import cn.welsavik.control.activity.societyContent.SocietyCheckSelectCityActivity;
import cn.welsavik.control.activity.societyContent.SocietyCheckSelectHousingActivity;
import cn.welsavik.pojo.Housing;
import cn.welsavik.pojo.SocietyJoin;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.zan_society.R;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5 and 6: choosing city, borough and housing; the housing home. */
public class HousingTest extends ScreenSupport {

	/** The row of the adapter whose text view shows this name, clicked as a user would. */
	private static void clickRow(GridView grid, int textId, String name) {
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		Adapter adapter = grid.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, grid);
			TextView text = (TextView) row.findViewById(textId);
			if (name.equals(text.getText().toString())) {
				assertTrue(text.performClick());
				return;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	@Test
	public void choosingCityBoroughAndHousingSettlesTheMemberThere() {
		logIn("lilei", "123456");
		Intent intent = shown(ActivityUtil::showSocietyCheckSelectHousingActivity);
		ActivityController<SocietyCheckSelectHousingActivity> controller = Robolectric
				.buildActivity(SocietyCheckSelectHousingActivity.class, intent).setup();
		SocietyCheckSelectHousingActivity housing = controller.get();

		assertTrue(housing.findViewById(R.id.mark_select_city_ll).performClick());
		SocietyCheckSelectCityActivity city = start(nextStarted(housing));
		clickRow(hotCities(city), R.id.adapter_check_select_city_tv, "深圳市");

		SocietyCheckSelectBoroughActivity borough = start(nextStarted(city));
		clickRow((GridView) borough.findViewById(R.id.check_select_borough_gv), R.id.search_soreicy_district_name, "南山区");
		assertTrue(borough.isFinishing());

		// Back on the housing screen, which lists the borough's housings.
		controller.pause().stop().restart().start().resume();
		ListView list = ((PullToRefreshListView) housing.findViewById(R.id.check_society_info_list)).getRefreshableView();
		waitFor(() -> rowOf(list, "兰溪谷") >= 0);
		ListAdapter adapter = list.getAdapter();
		int position = rowOf(list, "兰溪谷");
		assertTrue("兰溪谷 listed", position >= 0);
		// the pull-to-refresh list counts its header as row 0
		list.performItemClick(adapter.getView(position, null, list), position + 1, position);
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
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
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

	@Test
	public void housingHomeListsTheServersBusinesses() {
		logIn("lilei", "123456");
		CommonConstant.HOUSING_INFO = CommonConstant.MEMBER_INFO.getHousing();
		CellIndexActivity cell = start(CellIndexActivity.class, new Intent(context, CellIndexActivity.class));
		ListView list = ((PullToRefreshListView) cell.findViewById(R.id.cell_index_list)).getRefreshableView();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
		boolean found = false;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof SocietyJoin && "海湾超市".equals(((SocietyJoin) item).getTitle())) {
				found = true;
			}
		}
		assertTrue("海湾超市 listed", found);
	}
}
