/*
 * Robolectric tests for a member's addresses: the address list, the add and edit form with its
 * province, city and district popups, deleting, the map picker and a list kept from cache when the
 * server times out. The list's adapter puts an add row at position 0, so addresses start at
 * position 1; the seeded member has two, the default first. Forms are started for a result, and
 * the tests give the result back to the list by hand with the intent that started them, then check
 * what the server stores through MemberAddressQueryServiceImpl.
 */
package cn.welsavik.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.List;

import cn.welsavik.control.activity.MemberAddressActivity;
import cn.welsavik.control.activity.MemberAddressAddActivity;
import cn.welsavik.control.activity.MemberFindMapActivity;
import cn.welsavik.control.activity.memberCenter.MemberShoppingActivity;
import cn.welsavik.pojo.Borough;
import cn.welsavik.pojo.City;
import cn.welsavik.pojo.MemberAddress;
import cn.welsavik.pojo.Province;
import cn.welsavik.service.impl.MemberAddressQueryServiceImpl;
import cn.welsavik.zan_society.R;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;

/** The member's addresses. */
public class MemberAddressTest extends MemberTestBase {

	private MemberAddressActivity addresses() {
		logIn();
		MemberShoppingActivity shopping = open(MemberShoppingActivity.class);
		click(shopping, R.id.member_shopping_address);
		MemberAddressActivity list = follow(shopping, MemberAddressActivity.class);
		// the add row heads the list, then the seed's two addresses
		waitFor(() -> list(list).getCount() == 3);
		return list;
	}

	private static ListView list(MemberAddressActivity a) {
		return (ListView) a.findViewById(R.id.activity_member_address_listview);
	}

	private static View row(MemberAddressActivity a, int position) {
		ListView lv = list(a);
		// A fresh row from the adapter, built with no recycled view; its click listeners are the
		// ones the adapter sets.
		return lv.getAdapter().getView(position, null, lv);
	}

	private static MemberAddress address(MemberAddressActivity a, int position) {
		return (MemberAddress) list(a).getAdapter().getItem(position);
	}

	private List<MemberAddress> stored() {
		return new MemberAddressQueryServiceImpl(context).queryAddressByMemberId();
	}

	/** Picks the entry named name in the popup that a click on the field opens (waiting for the lists to load). */
	private void choose(MemberAddressAddActivity add, int field, String name) {
		// Each try clicks the field again until a popup is showing, since the lists it offers load
		// after the form opens.
		waitFor(() -> {
			click(add, field);
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return popup != null && popup.isShowing();
		});
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView lv = (ListView) popup.getContentView().findViewById(R.id.activity_address_choose_popup_listview);
		ListAdapter adapter = lv.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// Entries are provinces, cities or districts; anything that is not a Province or City
			// is cast to Borough.
			String n = item instanceof Province ? ((Province) item).getProvinceName()
					: item instanceof City ? ((City) item).getCityName() : ((Borough) item).getBorougName();
			if (name.equals(n)) {
				// The position doubles as the item id.
				lv.performItemClick(adapter.getView(i, null, lv), i, i);
				return;
			}
		}
		// No entry had the name, so the test fails here rather than going on with an empty field.
		throw new AssertionError("no " + name);
	}

	/** Adds an address in 南山区 through the add row, and hands the saved address back to the list. */
	private void add(MemberAddressActivity list, String name, String street) {
		row(list, 0).findViewById(R.id.activity_member_address_add_rl).performClick();
		// The intent is read before follow(), because it is needed to hand the form's result back
		// to the list.
		Intent addIntent = shadowOf(list).peekNextStartedActivityForResult().intent;
		MemberAddressAddActivity add = follow(list, MemberAddressAddActivity.class);
		type(add, R.id.activity_member_address_add_realname_edt, name);
		choose(add, R.id.activity_member_address_add_address_edt, "广东省");
		choose(add, R.id.activity_member_address_add_address_city_tv, "深圳市");
		choose(add, R.id.activity_member_address_add_address_districe_tv, "南山区");
		type(add, R.id.activity_member_address_add_address_detail_edt, street);
		type(add, R.id.activity_member_address_add_mobile_edt, "13800000001");
		click(add, R.id.activity_member_address_submit_btn);
		waitFor(() -> "添加成功".equals(toast()));
		// A successful submit finishes the form itself.
		assertTrue(add.isFinishing());
		giveResult(list, addIntent, add);
		// Checked against the server's stored addresses, not the list on screen.
		assertTrue(streets().contains(street));
	}

	@Test
	public void addEditAndCloseAnAddress() {
		MemberAddressActivity list = addresses();

		// add
		add(list, "李雷", "蛇口花园8栋808");
		// the default box was left unticked: the new address is not the default and comes last
		assertEquals("蛇口花园8栋808", address(list, 3).getStreet());
		assertEquals("no", address(list, 3).getIsDefault());
		// The seeded default keeps position 1, ahead of the new address.
		assertEquals("yes", address(list, 1).getIsDefault());

		// edit it
		list(list).performItemClick(row(list, 3), 3, 3);
		Intent editIntent = shadowOf(list).peekNextStartedActivityForResult().intent;
		MemberAddressAddActivity edit = follow(list, MemberAddressAddActivity.class);
		assertEquals("蛇口花园8栋808", text(edit, R.id.activity_member_address_add_address_detail_edt));
		type(edit, R.id.activity_member_address_add_address_detail_edt, "蛇口花园9栋909");
		click(edit, R.id.activity_member_address_submit_btn);
		waitFor(() -> "修改成功".equals(toast()));
		giveResult(list, editIntent, edit);
		assertTrue(streets().contains("蛇口花园9栋909"));
		// The edit replaced the old street rather than adding a second address.
		assertFalse(streets().contains("蛇口花园8栋808"));

		// close one that is not the default
		MemberAddress other = address(list, 2);
		row(list, 2).findViewById(R.id.member_address_del_iv).performClick();
		// Deleting asks first; the dialog must be confirmed.
		MemberDialogs.confirm(list);
		waitFor(() -> "删除成功".equals(toast()));
		assertFalse(streets().contains(other.getStreet()));
		// 1 add row + 2 seeded + 1 added = 4 before the delete, and 3 after it.
		assertEquals(3, list(list).getCount());
	}

	@Test
	public void aMemberWithoutAddressesSeesTheFirstOneAdded() {
		logIn("hanmeimei", "654321");
		MemberShoppingActivity shopping = open(MemberShoppingActivity.class);
		click(shopping, R.id.member_shopping_address);
		MemberAddressActivity list = follow(shopping, MemberAddressActivity.class);
		// she has none: the load ends on the add row alone
		waitFor(() -> list.findViewById(R.id.load_animation).getVisibility() == View.GONE);
		add(list, "韩梅梅", "海湾花园5栋501");
		// The add row plus the one address she added.
		assertEquals(2, list(list).getCount());
		assertEquals("海湾花园5栋501", address(list, 1).getStreet());
	}

	@Test
	public void cachedAddressesStayWhenTheRefreshTimesOut() throws Exception {
		addresses();
		// opened again while the server takes no more calls: the list read from the cache stays
		try (ServerSocket busy = busyServer()) {
			MemberShoppingActivity shopping = open(MemberShoppingActivity.class);
			click(shopping, R.id.member_shopping_address);
			MemberAddressActivity again = follow(shopping, MemberAddressActivity.class);
			// The refresh fails with this toast while the cached list stays on screen.
			waitFor(() -> context.getString(R.string.data_refresh_failure).equals(toast()));
			assertEquals(3, list(again).getCount());
		}
	}

	/** Points the app at a server whose queue of calls is full, so that a call to it times out. */
	private static ServerSocket busyServer() throws Exception {
		// Port 0 takes any free port; the second argument asks for a queue of one pending
		// connection, and the socket never accepts.
		ServerSocket busy = new ServerSocket(0, 1);
		try {
			while (true) {
				// Connects again and again with a 500 ms limit; the loop ends only when a connect
				// times out, that is once the queue is full.
				new Socket().connect(new InetSocketAddress("127.0.0.1", busy.getLocalPort()), 500);
			}
		} catch (SocketTimeoutException full) {
			// Only now is the app pointed at this server, so its calls wait on a full queue and
			// time out.
			System.setProperty("server", "http://127.0.0.1:" + busy.getLocalPort());
			return busy;
		}
	}

	private List<String> streets() {
		List<String> streets = new java.util.ArrayList<String>();
		// One street per stored address, in the order the service returns them.
		for (MemberAddress a : stored()) {
			streets.add(a.getStreet());
		}
		return streets;
	}

	@Test
	public void aPointPickedOnTheMapFillsTheStreet() {
		locateInSeedCity();
		MemberAddressActivity list = addresses();
		row(list, 0).findViewById(R.id.activity_member_address_add_rl).performClick();
		MemberAddressAddActivity add = follow(list, MemberAddressAddActivity.class);
		click(add, R.id.activity_member_address_location_ll);
		Intent mapIntent = shadowOf(add).peekNextStartedActivityForResult().intent;
		MemberFindMapActivity map = follow(add, MemberFindMapActivity.class);
		// the map shows once the screen has the fix; the host's map can't be dragged, so the drag ends
		// where its camera stands
		AMap aMap = ((MapView) map.findViewById(R.id.member_find_map)).getMap();
		// Zoom controls turned off is the sign that the screen has set the map up.
		waitFor(() -> !aMap.getUiSettings().isZoomControlsEnabled());
		// Calling the camera callback by hand stands in for the end of a drag, with the camera
		// where it already is.
		map.onCameraChangeFinish(aMap.getCameraPosition());
		waitFor(() -> text(map, R.id.locate_text).startsWith("北京市朝阳区"));
		// Confirms the point; the result handed back fills the street field.
		click(map, R.id.locate_btn);
		giveResult(add, mapIntent, map);
		// The street field gets the street alone, without the 北京市朝阳区 the map screen shows.
		assertEquals("望京街道望京西路", text(add, R.id.activity_member_address_add_address_detail_edt));
	}

	@Test
	public void withoutAFixTheMapStillShowsAndMyPositionWorks() {
		logIn();
		MemberFindMapActivity map = open(MemberFindMapActivity.class);
		AMap aMap = ((MapView) map.findViewById(R.id.member_find_map)).getMap();
		// no fix comes within the screen's five seconds: the map shows at its default place
		waitFor(() -> !aMap.getUiSettings().isZoomControlsEnabled());
		// Pressing my-position with no fix leaves the screen open.
		click(map, R.id.member_find_map_my);
		assertFalse(map.isFinishing());
	}

	@Test
	public void addressFormChecksItsFieldsAndTheDefaultStays() {
		MemberAddressActivity list = addresses();
		row(list, 0).findViewById(R.id.activity_member_address_add_rl).performClick();
		MemberAddressAddActivity add = follow(list, MemberAddressAddActivity.class);
		click(add, R.id.activity_member_address_submit_btn);
		// An empty name is refused with an error set on the name field itself.
		assertEquals("请输入姓名", String.valueOf(((EditText) add.findViewById(R.id.activity_member_address_add_realname_edt)).getError()));
		type(add, R.id.activity_member_address_add_realname_edt, "李雷2");
		click(add, R.id.activity_member_address_submit_btn);
		// A name with a digit in it gets a different error.
		assertEquals("姓名中不允许包含数字", String.valueOf(((EditText) add.findViewById(R.id.activity_member_address_add_realname_edt)).getError()));
		// Neither refused submit stored anything; the seed's two remain.
		assertEquals(2, stored().size());

		// the default address heads the list and offers no close
		assertEquals("yes", address(list, 1).getIsDefault());
		// The default's row hides the delete icon, so it cannot be removed from the list.
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.member_address_del_iv).getVisibility());
	}
}
