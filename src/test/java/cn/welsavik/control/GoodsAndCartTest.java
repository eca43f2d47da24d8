/*
 * Robolectric tests that drive the goods page, the cart, order confirmation, online payment, a
 * shop's ad carousel and voice search through their views, then check toasts, shown text and the
 * orders read back through MemberOrderServiceImpl. goods() opens a goods page through ActivityUtil
 * and waits for its name to load; orderNow() chains quantity, cart, order screen, payment way and
 * submit, so a test can check what the submit did. The tests rely on seeded data: 牛奶 at 12.50, a
 * delivery base of 20.00, one 洗衣液 in stock and the stored address 海湾花园3栋1201. PayTask's paid flag
 * is static, shared by every test here.
 */
package cn.welsavik.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.GoodsSearchActivity;
import cn.welsavik.control.activity.SocietyGoodsInfoActivity;
import cn.welsavik.control.activity.SocietyGoodsPaymentOnlineActivity;
import cn.welsavik.control.activity.SocietyGoodsPaymentSuccessActivity;
import cn.welsavik.control.activity.SocietyGoodsSingleActivity;
import cn.welsavik.control.activity.SocietyGoodsSuccessActivity;
import cn.welsavik.control.activity.SocietyShopCarActivity;
import cn.welsavik.control.activity.shop.MendianShopIndexActivity;
import cn.welsavik.pojo.MenDianOrders;
import cn.welsavik.service.impl.MemberOrderServiceImpl;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.zan_society.R;

import com.alipay.sdk.app.PayTask;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Goods: the goods page, the cart, the goods order to a stored address, online payment, searching goods by voice. */
public class GoodsAndCartTest extends ShopScreens {

	@After
	public void unpaid() {
		// The payment test sets the flag to true; clearing it after each test keeps a later
		// payment from succeeding when that test did not ask for it.
		PayTask.setPaidForTest(false);
	}

	/** The goods page of 牛奶 (12.50 each; the shop delivers from 20.00), as a shop's goods list opens it. */
	private SocietyGoodsInfoActivity milk() {
		// Id 1 is the seed's 牛奶; goods() waits until that name shows.
		return goods(1, "牛奶");
	}

	private SocietyGoodsInfoActivity goods(int id, String name) {
		ActivityUtil.showSocietyGoodsInfoActivityById(caller, id);
		SocietyGoodsInfoActivity info = start(startedByApp());
		// The name is waited for rather than asserted, because the page fills it in after it
		// starts.
		waitFor(() -> name.equals(text(info, R.id.activity_goods_info_name_tv)));
		return info;
	}

	/** Orders so many of the goods on its page at once, to the stored address, paid the given way. */
	private SocietyGoodsSingleActivity orderNow(SocietyGoodsInfoActivity info, String count, int way) {
		type(info, R.id.activity_goods_info_operate_purchase_num, count);
		click(info, R.id.activity_goods_info_operate_purchase_btn);
		// Adding to the cart and then submitting the cart from the same page is what leads on to
		// the order screen.
		click(info, R.id.activity_goods_info_shop_car_sub_btn);
		SocietyGoodsSingleActivity single = start(next(info, SocietyGoodsSingleActivity.class));
		// The address is waited for before anything is tapped, so the order is known to go to the
		// stored address.
		waitFor(() -> text(single, R.id.goods_single_address).endsWith("海湾花园3栋1201"));
		// way is the id of a payment-way row, such as the cash-on-delivery or the online one.
		tapShown(single, way);
		// This view is the order screen's submit control.
		click(single, R.id.goods_sinle_num_tv);
		// Called right after the submit, before any next screen is started.
		orderAnywayOutsideHours();
		return single;
	}

	@Test
	public void goodsGoIntoTheCartAndAreOrderedToTheStoredAddress() {
		SocietyGoodsInfoActivity info = milk();
		type(info, R.id.activity_goods_info_operate_purchase_num, "2");
		click(info, R.id.activity_goods_info_operate_purchase_btn);
		waitForToast("已将该商品放入购物车！");
		SocietyGoodsInfoActivity soap = goods(3, "洗衣液");
		type(soap, R.id.activity_goods_info_operate_purchase_num, "1");
		click(soap, R.id.activity_goods_info_operate_purchase_btn);

		ActivityUtil.ShowSocietyShopCarActivity(caller);
		SocietyShopCarActivity car = start(startedByApp());
		ListView cart = (ListView) car.findViewById(R.id.society_shop_car_lv);
		View shop = rowWith(cart, "海湾超市");
		// the shop's second goods lie below its first
		layOut(shop);
		ViewGroup items = (ViewGroup) shop.findViewById(R.id.society_shopcar_item_center);
		assertTrue(items.getChildAt(1).getTop() > items.getChildAt(0).getTop());
		// This control on the shop's cart row starts the order for that shop's goods.
		click(shop, R.id.society_product_difference_price);
		SocietyGoodsSingleActivity single = start(next(car, SocietyGoodsSingleActivity.class));
		// The default stored address is taken.
		waitFor(() -> text(single, R.id.goods_single_address).endsWith("海湾花园3栋1201"));
		// the shop's present for the order
		rowWith((ListView) single.findViewById(R.id.goods_single_order_present_lv), "环保购物袋");
		tapShown(single, R.id.distribution_way_huodao_ll);
		click(single, R.id.goods_sinle_num_tv);
		orderAnywayOutsideHours();
		SocietyGoodsSuccessActivity success = start(next(single, SocietyGoodsSuccessActivity.class));

		// Takes the first of member 1's orders in every state; the test relies on that being the
		// order just placed.
		MenDianOrders order = (MenDianOrders) new MemberOrderServiceImpl().queryMenDianOrderByMemId(context, 1, "all", null)
				.getList().get(0);
		// 2 × 12.50 = 25.00 of milk; the remaining 25.00 comes from one 洗衣液 at its seeded price.
		assertEquals(50.0, order.getOrderTotal(), 0.001);
		assertEquals("海湾花园3栋1201", order.getTranAddr());
		assertTrue(success.getWindow().getDecorView() != null);
		// the ordered goods have left the cart, which says it is empty
		ActivityUtil.ShowSocietyShopCarActivity(caller);
		SocietyShopCarActivity emptied = start(startedByApp());
		waitFor(() -> emptied.findViewById(R.id.society_shop_car_empty_tv).getVisibility() == View.VISIBLE);
		assertEquals("购物车是空的", text(emptied, R.id.society_shop_car_empty_tv));
	}

	@Test
	public void moreGoodsThanInStockAreRefused() {
		// Two are asked for with one in stock, so the submit fails and the failure toast below is
		// expected.
		orderNow(goods(3, "洗衣液"), "2", R.id.distribution_way_huodao_ll); // one left
		waitForToast("提交失败，请您重新提交！");
	}

	@Test
	public void anOrderPaidOnlineGoesToThePaymentScreenWhichShowsItUnpaidUntilPaid() {
		// the shop's page, as the business list opens it, tells that the shop takes online payment
		ActivityUtil.ShowMendianShopIndexActivity(caller, 1, 1);
		MendianShopIndexActivity shop = start(startedByApp());
		waitFor(() -> "海湾超市".equals(text(shop, R.id.mendian_index_shop_name)));
		SocietyGoodsSingleActivity single = orderNow(milk(), "2", R.id.distribution_way_zaixian_ll);
		SocietyGoodsPaymentOnlineActivity payment = start(next(single, SocietyGoodsPaymentOnlineActivity.class));
		// 2 × 12.50 = 25.00, shown with the currency sign and two decimals.
		assertEquals("¥25.00", text(payment, R.id.payment_online_total_price));
		String code = ((MenDianOrders) new MemberOrderServiceImpl().queryMenDianOrderByMemId(context, 1, "all", null)
				.getList().get(0)).getOrderCode();

		// With the flag still false the payment is cancelled: the state reads 未支付 and a toast says
		// so.
		click(payment, R.id.payment_online_pay_btn);
		waitFor(() -> "未支付".equals(text(payment, R.id.payment_online_state)));
		waitForToast("支付已取消，订单未支付");

		// From here PayTask reports the payment as made, so the same button leads on to the
		// success screen.
		PayTask.setPaidForTest(true);
		click(payment, R.id.payment_online_pay_btn);
		SocietyGoodsPaymentSuccessActivity paid = start(next(payment, SocietyGoodsPaymentSuccessActivity.class));
		// The success screen shows the same order code as the stored order.
		assertEquals(code, text(paid, R.id.payment_success_order_number));
	}

	@Test
	public void theShopsTurningAdsStopOnceItsPageIsClosed() {
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityUtil.ShowMendianShopIndexActivity(caller, 1, 1);
		// The controller is kept, rather than only the activity, so the test can pause, stop and
		// destroy the screen itself.
		ActivityController<MendianShopIndexActivity> shop = Robolectric.buildActivity(MendianShopIndexActivity.class, startedByApp()).setup();
		// its two ads, one dot each, turn by a timer of their own
		waitFor(() -> ((ViewGroup) shop.get().findViewById(R.id.business_index_ad_lc_ll)).getChildCount() == 2);
		// Threads started since the snapshot; java.util.Timer names its threads "Timer-" plus a
		// number, so the filter below keeps only those.
		Set<Thread> turning = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		turning.removeAll(before);
		turning.removeIf(t -> !t.getName().startsWith("Timer-"));
		// Exactly one new timer thread serves both ads.
		assertEquals(1, turning.size());

		shop.pause().stop().destroy();
		// The timer's thread must end once the screen is destroyed; a timer left running would
		// keep it alive.
		waitFor(() -> !turning.iterator().next().isAlive());
	}

	@Test
	public void aVoiceSearchListsTheGoodsItNames() {
		// The recognised text ends in a full stop, and the search field must show 牛奶 without it.
		System.setProperty("iflytek.result", "牛奶。");
		GoodsSearchActivity search = start(GoodsSearchActivity.class, new Intent(context, GoodsSearchActivity.class));
		click(search, R.id.activity_goods_search_voice_iv);
		waitFor(() -> "牛奶".equals(text(search, R.id.activity_goods_search_key_et)));
		// The results view is a pull-to-refresh wrapper; its inner ListView holds the rows.
		ListView goods = ((com.handmark.pulltorefresh.library.PullToRefreshListView) search
				.findViewById(R.id.activity_goods_search_result_listview)).getRefreshableView();
		rowWith(goods, "牛奶");
	}

	@Test
	public void anOrderNeedsAQuantityTheDeliveryBaseAndAPaymentWay() {
		SocietyGoodsInfoActivity info = milk();
		type(info, R.id.activity_goods_info_operate_purchase_num, "0");
		click(info, R.id.activity_goods_info_operate_purchase_btn);
		// A quantity of 0 is refused and nothing goes into the cart.
		waitForToast("请您输入购买商品的数量！");
		type(info, R.id.activity_goods_info_operate_purchase_num, "1");
		click(info, R.id.activity_goods_info_operate_purchase_btn);
		waitForToast("已将该商品放入购物车！");
		// 12.50 is below the 20.00 the shop delivers from.
		click(info, R.id.activity_goods_info_shop_car_sub_btn);
		// One milk in the cart is 12.50, below the 20.00 base, so the cart will not go on to an
		// order.
		waitForToast("再选几件，商家就可以为您送货了哦");

		// A second milk makes 25.00, at least 20.00, so the next cart submit opens the order
		// screen.
		click(info, R.id.activity_goods_info_operate_purchase_btn);
		click(info, R.id.activity_goods_info_shop_car_sub_btn);
		SocietyGoodsSingleActivity single = start(next(info, SocietyGoodsSingleActivity.class));
		waitFor(() -> text(single, R.id.goods_single_address).endsWith("海湾花园3栋1201"));
		click(single, R.id.goods_sinle_num_tv);
		// No payment way was tapped, so the submit stops at this toast.
		waitForToast("您还没有选择支付方式！");
	}
}
