/*
 * Walks the voucher purchase from the voucher list through a voucher's page, the order screen and
 * payment to the member's vouchers. Each next screen is started from the intent the previous one
 * fired. voucherPage and orderVoucher build the path the tests share, and PayTask's test flag
 * decides whether a payment succeeds. unpaid resets that flag after each test, so a paid run does
 * not carry over into the next.
 */
package cn.welsavik.control;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import cn.welsavik.control.activity.MemberVoucherListActivity;
import cn.welsavik.control.activity.shop.CanyinShopIndexActivity;
import cn.welsavik.control.activity.societyContent.SocietyVoucherApliyPayActivity;
import cn.welsavik.control.activity.societyContent.SocietyVoucherBuySuccessActivity;
import cn.welsavik.control.activity.societyContent.SocietyVoucherDetailActivity;
import cn.welsavik.control.activity.societyContent.SocietyVoucherListActivity;
import cn.welsavik.control.activity.societyContent.SocietyVoucherMakeSureOrderActivity;
import cn.welsavik.zan_society.R;

import com.alipay.sdk.app.PayTask;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.net.URI;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/** Vouchers: the list, a voucher's page, the order, paying for it and the member's vouchers. */
public class VouchersTest extends ShopScreens {

	@After
	public void unpaid() {
		PayTask.setPaidForTest(false);
	}

	/**
	 * A voucher's page (星光KTV50元代金券: 40.00, one left; 渔港餐厅100元代金券: 88.00, with the gifts 海湾超市10元券 of
	 * the supermarket and 渔港餐厅20元券 of the restaurant), reached from the list as the "more" page opens it.
	 */
	private SocietyVoucherDetailActivity voucherPage(String name) {
		SocietyVoucherListActivity list = start(SocietyVoucherListActivity.class, new Intent(context, SocietyVoucherListActivity.class));
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.voucher_list_list)).getRefreshableView();
		clickRow(rows, name);
		// The detail is started from the intent the list fired for the clicked row, and is
		// returned only once its asynchronous load shows the name.
		SocietyVoucherDetailActivity detail = start(next(list, SocietyVoucherDetailActivity.class));
		waitFor(() -> name.equals(text(detail, R.id.voucher_detail_shop_voucher_name)));
		return detail;
	}

	/** The order screen for a voucher, with these gifts chosen on its page. */
	private SocietyVoucherMakeSureOrderActivity orderVoucher(String name, String... gifts) {
		SocietyVoucherDetailActivity detail = voucherPage(name);
		for (String gift : gifts) {
			// Each named gift is toggled by clicking its row's parent layout on the voucher page
			// before buying.
			click(childWith((ListView) detail.findViewById(R.id.voucher_detail_list), gift), R.id.adapter_voucher_detail_parent_rl);
		}
		click(detail, R.id.voucher_detail_buy);
		return start(next(detail, SocietyVoucherMakeSureOrderActivity.class));
	}

	@Test
	public void aBoughtVoucherIsPaidForAndShownInMyVouchers() {
		SocietyVoucherMakeSureOrderActivity order = orderVoucher("渔港餐厅100元代金券", "海湾超市10元券");
		click(order, R.id.voucher_shop_car_add);
		// Two additions raise the quantity from one to three, so the total is 3 × 88.00 = 264.00.
		click(order, R.id.voucher_shop_car_add);
		click(order, R.id.voucher_shop_car_submit);
		SocietyVoucherApliyPayActivity pay = start(next(order, SocietyVoucherApliyPayActivity.class));
		assertEquals("¥264.00", text(pay, R.id.voucher_pay_total_price));
		click(pay, R.id.voucher_pay_btn);
		// With the test flag unset, this first attempt leaves the order shown as 未支付; only the
		// second attempt, made after the flag is set, reaches the success page.
		waitFor(() -> "未支付".equals(text(pay, R.id.voucher_pay_state)));

		PayTask.setPaidForTest(true);
		click(pay, R.id.voucher_pay_btn);
		SocietyVoucherBuySuccessActivity bought = start(next(pay, SocietyVoucherBuySuccessActivity.class));
		assertEquals("支付成功", text(bought, R.id.title_tv));
		click(bought, R.id.voucher_buy_success_look_my_voucher);
		MemberVoucherListActivity mine = start(next(bought, MemberVoucherListActivity.class));
		ListView held = ((PullToRefreshListView) mine.findViewById(R.id.member_voucher_list)).getRefreshableView();
		// The bought voucher must be listed before the gifts are counted.
		rowWith(held, "渔港餐厅100元代金券");
		// a gift for each of the three bought, and one from the order held before
		layOut(held);
		assertEquals(4, Collections.frequency(texts(held), "海湾超市10元券"));
	}

	@Test
	public void aVouchersPictureIsSizedOffTheMainThread() {
		// Every connection made on the main thread while the page loads and sizes its picture is
		// recorded, and that record must come back empty.
		List<URI> onMain = connectionsOnMainThread(() -> {
			SocietyVoucherDetailActivity detail = voucherPage("星光KTV50元代金券");
			// A non-zero height in the picture's layout params shows it has been sized.
			waitFor(() -> detail.findViewById(R.id.voucher_detail_img).getLayoutParams().height > 0);
		});
		assertEquals("[]", onMain.toString());
	}

	@Test
	public void aRestaurantsGiftLeadsToItsRestaurantPage() {
		SocietyVoucherDetailActivity detail = voucherPage("渔港餐厅100元代金券");
		// Clicking the shop part of the restaurant's gift row must launch the restaurant's page.
		click(childWith((ListView) detail.findViewById(R.id.voucher_detail_list), "渔港餐厅20元券"), R.id.adapter_voucher_detail_shop);
		next(detail, CanyinShopIndexActivity.class);
	}

	@Test
	public void moreVouchersThanLeftAreRefused() {
		SocietyVoucherMakeSureOrderActivity order = orderVoucher("星光KTV50元代金券");
		click(order, R.id.voucher_shop_car_add);
		// Only one voucher is left, so the first addition is refused at the stock limit.
		waitForToast("达到最大库存值，不能再加了");
		// Someone else orders the last one first.
		SocietyVoucherMakeSureOrderActivity other = start(SocietyVoucherMakeSureOrderActivity.class, order.getIntent());
		click(other, R.id.voucher_shop_car_submit);
		next(other, SocietyVoucherApliyPayActivity.class);
		// The first screen's submit is then refused, with the remaining stock shown as zero.
		click(order, R.id.voucher_shop_car_submit);
		waitForToast("库存不足，剩余0张");
	}

	@Test
	public void aVoucherOpensWithNoSavedLocation() {
		// Both saved coordinates are removed, and the path to the order screen must still complete
		// without them.
		context.getSharedPreferences("location_title", 0).edit().remove("location_lat").remove("location_lng").commit();
		orderVoucher("星光KTV50元代金券");
	}
}
