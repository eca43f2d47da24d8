/*
 * Runs the restaurant screens of the shop app: the business page that ActivityUtil opens, its
 * offers, takeaway dishes and seat reservations. Each test gets the page from restaurant(), taps
 * one of its services and starts each next screen from the intent the last one recorded, as
 * ShopScreens' helpers allow. Orders are then read back from the server through the member order
 * service. Since one test changes the JVM-wide default locale, the locale is captured per test
 * instance and restored after each test.
 */
package cn.welsavik.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;

import cn.welsavik.control.activity.SocietyDishesDetailActivity;
import cn.welsavik.control.activity.SocietyDishesListNewActivity;
import cn.welsavik.control.activity.SocietyDishesSingleActivity;
import cn.welsavik.control.activity.SocietyDishesSuccessActivity;
import cn.welsavik.control.activity.SocietyReserveSeatActivity;
import cn.welsavik.control.activity.SocietyReserveSuccessActivity;
import cn.welsavik.control.activity.shop.CanyinShopIndexActivity;
import cn.welsavik.control.activity.societyContent.SocietyDoingsFavorableInfoActivity;
import cn.welsavik.control.activity.societyContent.SocietyDoingsFavorableListActivity;
import cn.welsavik.pojo.FoodOrder;
import cn.welsavik.pojo.RoomOrder;
import cn.welsavik.service.impl.MemberOrderServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.zan_society.R;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;

/** Dishes: the restaurant's page, its offers, takeaway orders and seat reservations (渔港餐厅, which delivers from 30.00). */
public class DishesAndSeatsTest extends ShopScreens {

	/**
	 * Captured when JUnit builds the test instance, before any test body runs, so it holds the
	 * locale in force before that test.
	 */
	private final Locale locale = Locale.getDefault();

	/** The restaurant's page, as the business list opens it, once its services are shown. */
	private CanyinShopIndexActivity restaurant() {
		ActivityUtil.ShowCanyinShopIndexActivity(caller, 2, 1);
		CanyinShopIndexActivity index = start(startedByApp());
		// A click listener on the seat control shows the page has finished setting up its
		// services; tapping earlier could do nothing.
		waitFor(() -> index.findViewById(R.id.business_index_operate_seat_ll).hasOnClickListeners());
		return index;
	}

	/** Adds the dish shown in the list to the order. */
	private static void add(SocietyDishesListNewActivity dishes, String dish) {
		ListView list = (ListView) dishes.findViewById(R.id.dishes_list_lv);
		// Clicks the add button inside the list child showing the dish, then waits for the cart
		// toast before returning.
		click(childWith(list, dish), R.id.dishes_list_add_shopcar);
		waitForToast("已将菜品添加到购物车中！");
	}

	@Test
	public void theRestaurantsOffersAreListedAndShown() {
		CanyinShopIndexActivity index = restaurant();
		click(index, R.id.business_index_operate_activity_canyin_ll);
		SocietyDoingsFavorableListActivity offers = start(next(index, SocietyDoingsFavorableListActivity.class));
		// The pull-to-refresh widget wraps the real ListView; row lookups need the inner one.
		ListView list = ((PullToRefreshListView) offers.findViewById(R.id.activity_society_doings_favorate_merchant_list)).getRefreshableView();
		rowWith(list, "国庆套餐");
		clickRow(list, "周末海鲜自助");
		SocietyDoingsFavorableInfoActivity offer = start(next(offers, SocietyDoingsFavorableInfoActivity.class));
		waitFor(() -> "周末海鲜自助".equals(text(offer, R.id.activity_society_doings_favorable_info_list_title)));
		assertEquals("渔港餐厅", text(offer, R.id.activity_society_doings_favorable_info_list_merchant));
	}

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	@Test
	public void dishesAreOrderedForTakeaway() {
		// a device whose locale writes decimals with a comma
		Locale.setDefault(Locale.GERMANY);
		CanyinShopIndexActivity index = restaurant();
		click(index, R.id.business_index_operate_wai_mai_ll);
		SocietyDishesListNewActivity dishes = start(next(index, SocietyDishesListNewActivity.class));
		add(dishes, "宫保鸡丁");
		// the restaurant's three dishes, one row each under its own type, no empty-type row
		assertEquals(3, ((ListView) dishes.findViewById(R.id.dishes_list_lv)).getAdapter().getCount());
		click(dishes, R.id.dishes_num_new_bt);
		SocietyDishesSingleActivity single = start(next(dishes, SocietyDishesSingleActivity.class));
		// Waits until the delivery address has loaded before choosing payment and submitting.
		waitFor(() -> text(single, R.id.takeaway_single_address).endsWith("海湾花园3栋1201"));
		tapShown(single, R.id.takeaway_distribution_way_huodao_ll);
		click(single, R.id.takeaway_sinle_num_tv);
		orderAnywayOutsideHours();
		start(next(single, SocietyDishesSuccessActivity.class));

		// Page 1, status "all"; get(0) expects this test's order to come first in the list.
		FoodOrder order = (FoodOrder) new MemberOrderServiceImpl().queryCanYinFoodOrderByMemId(context, 1, "all").getList().get(0);
		assertEquals("宫保鸡丁", order.getFoodOrderItem().get(0).getProuductName());
		// Compared with a 0.001 tolerance because the total is a double.
		assertEquals(32.0, order.getTotal(), 0.001);
	}

	@Test
	public void aDishsDetailShowsItsPictures() {
		CanyinShopIndexActivity index = restaurant();
		click(index, R.id.business_index_operate_wai_mai_ll);
		SocietyDishesListNewActivity dishes = start(next(index, SocietyDishesListNewActivity.class));
		ListView list = (ListView) dishes.findViewById(R.id.dishes_list_lv);
		click(childWith(list, "宫保鸡丁"), R.id.dishes_list_item_ll);
		SocietyDishesDetailActivity detail = start(next(dishes, SocietyDishesDetailActivity.class));
		waitFor(() -> "宫保鸡丁".equals(text(detail, R.id.dishes_detailes_name)));
		ViewPager pictures = (ViewPager) detail.findViewById(R.id.dishes_detailes_pager);
		// One picture gives the pager one child page.
		assertEquals(1, pictures.getChildCount());
		ImageView picture = (ImageView) pictures.findViewById(R.id.society_rental_detail_image);
		// the loaded picture sizes the pager to it
		waitFor(() -> picture.getDrawable() != null);
		// Robolectric does not lay views out on its own; this measures and lays out the window so
		// the heights below are real.
		layOut(detail.getWindow().getDecorView());
		// The pager takes the picture's height only after the drawable arrived, which is why the
		// wait comes first.
		assertEquals(picture.getHeight(), pictures.getHeight());
		assertTrue(pictures.getHeight() > 0);
	}

	@Test
	public void aSeatIsReservedWithDishes() {
		CanyinShopIndexActivity index = restaurant();
		click(index, R.id.business_index_operate_seat_ll);
		SocietyReserveSeatActivity seat = start(next(index, SocietyReserveSeatActivity.class));
		assertEquals("渔港餐厅", text(seat, R.id.reserve_seat_shop_name));
		click(seat, R.id.reserve_seat_dishes_btn);
		SocietyDishesListNewActivity dishes = start(next(seat, SocietyDishesListNewActivity.class));
		add(dishes, "清蒸鲈鱼");
		click(dishes, R.id.dishes_num_new_bt);
		// From a dish list opened by the seat screen, the order button starts a new seat screen
		// rather than returning a result, so it is pulled with next().
		SocietyReserveSeatActivity back = start(next(dishes, SocietyReserveSeatActivity.class));
		// The total shows two decimals with the currency sign.
		assertEquals("¥68.00", text(back, R.id.reserve_seat_total_price));
		type(back, R.id.reserve_seat_num, "4");
		type(back, R.id.reserve_seat_date, "2098-12-24");
		type(back, R.id.reserve_seat_time, "18:30");
		type(back, R.id.reserve_seat_name, "李雷");
		type(back, R.id.reserve_seat_phone, "13800000001");
		click(back, R.id.reserve_seat_submit);
		SocietyReserveSuccessActivity success = start(next(back, SocietyReserveSuccessActivity.class));
		// The success screen shows month-day and time only, dropping the year.
		assertEquals("12-24 18:30", text(success, R.id.reserve_success_add_time));

		RoomOrder order = (RoomOrder) new MemberOrderServiceImpl().queryCanYinRoomOrderByMemId(context, 1, "all").getList().get(0);
		// The server keeps date and time together, with ":00" seconds added to the typed time.
		assertEquals("2098-12-24 18:30:00", order.getStartTime());
		// getPartInNum gives a boxed Integer, so the expected value is boxed too for
		// assertEquals(Object, Object).
		assertEquals(Integer.valueOf(4), order.getPartInNum());
		assertEquals("清蒸鲈鱼", order.getRoomOrderItem().get(0).getProductName());
	}

	@Test
	public void aReservationNeedsAPhoneAndTheServer() {
		CanyinShopIndexActivity index = restaurant();
		click(index, R.id.business_index_operate_seat_ll);
		SocietyReserveSeatActivity seat = start(next(index, SocietyReserveSeatActivity.class));
		type(seat, R.id.reserve_seat_num, "2");
		type(seat, R.id.reserve_seat_name, "李雷");
		click(seat, R.id.reserve_seat_submit);
		// The missing phone is refused before anything is sent.
		waitForToast("请填写联系电话！");

		type(seat, R.id.reserve_seat_phone, "13800000001");
		// The phone is now filled, so validation passes and the request is really made, to a
		// server that cannot be reached.
		unreachableServer();
		click(seat, R.id.reserve_seat_submit);
		waitForToast("提交失败，请您重新提交！");
	}
}
