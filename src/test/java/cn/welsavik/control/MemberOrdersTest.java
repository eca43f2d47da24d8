/*
 * Drives the member's order and voucher screens end to end: each test logs in, opens a screen,
 * follows the activity it launches and waits on the views until the asynchronous loads land. It
 * then checks the shown texts and, after a cancel or a payment attempt, the state the order
 * services read back. orderList finds a tab's list by the class of its adapter, because the
 * pager's pages come in no fixed order. It returns null until that page exists, which the waits
 * treat as not yet loaded. The takeaway and seat tests rely on oneOrderOnTab letting the goods tab
 * finish loading before another tab is tapped.
 */
package cn.welsavik.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.util.ArrayList;

import cn.welsavik.control.activity.MemberCenterActivity;
import cn.welsavik.control.activity.MemberOrderActivity;
import cn.welsavik.control.activity.MemberOrderGoodsInfoActivity;
import cn.welsavik.control.activity.MemberOrderVoucherInfoAtivity;
import cn.welsavik.control.activity.MemberOrderVoucherListActivity;
import cn.welsavik.control.activity.MemberVoucherDetailActivity;
import cn.welsavik.control.activity.MemberVoucherListActivity;
import cn.welsavik.control.activity.memberCenter.MemberShoppingActivity;
import cn.welsavik.control.activity.societyContent.SocietyVoucherApliyPayActivity;
import cn.welsavik.control.adapter.MemberOrderDingzuoAdapter;
import cn.welsavik.control.adapter.MemberOrderShoppingAdapter;
import cn.welsavik.control.adapter.MemberOrderWaimaiAdapter;
import cn.welsavik.pojo.HandselVoucher;
import cn.welsavik.pojo.VoucherOrder;
import cn.welsavik.service.impl.MemberOrderServiceImpl;
import cn.welsavik.service.impl.SocietyVoucherServiceIml;
import cn.welsavik.zan_society.R;

/** The member's orders and vouchers. */
public class MemberOrdersTest extends MemberTestBase {

	/**
	 * Logs in before opening the member centre and returns it only once the member's name is
	 * shown, so callers click its entries on a loaded profile.
	 */
	private MemberCenterActivity centre() {
		logIn();
		MemberCenterActivity centre = open(MemberCenterActivity.class);
		waitFor(() -> "李雷".equals(text(centre, R.id.member_name_tv)));
		return centre;
	}

	/** The list of one kind of order (its adapter's class): the order pages are the pager's children, in no fixed order. */
	private static ListView orderList(MemberOrderActivity orders, Class<?> adapter) {
		// Each pager child is one order page holding a pull-to-refresh list. The match is made on
		// the adapter wrapped inside the HeaderViewListAdapter, since a list with header rows
		// reports that wrapper as its own adapter.
		ViewGroup pager = (ViewGroup) orders.findViewById(R.id.member_order_viewpage);
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView lv = ((PullToRefreshListView) pager.getChildAt(i).findViewById(R.id.member_order_listview)).getRefreshableView();
			if (lv.getAdapter() instanceof HeaderViewListAdapter
					&& adapter.isInstance(((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter())) {
				return lv;
			}
		}
		// Null means no page with that adapter has been built yet; callers poll on it rather than
		// failing.
		return null;
	}

	/** 全部订单, opened from the member's shopping page. */
	private MemberOrderActivity allOrders() {
		// All orders are reached through the shopping page's all-orders entry, as a member opens
		// them.
		MemberShoppingActivity shopping = open(MemberShoppingActivity.class);
		click(shopping, R.id.member_shopping_all_order);
		return follow(shopping, MemberOrderActivity.class);
	}

	/** The list of the tab tapped on 全部订单 (its adapter's class), once it shows its one order by this column. */
	private static ListView oneOrderOnTab(MemberOrderActivity orders, int tab, Class<?> adapter, int column) {
		// the goods tab's start-up load must land first: its reply goes to whichever tab shows when it arrives
		waitFor(() -> goodsList(orders) != null);
		click(orders, tab);
		// The list is looked up again on every poll. The wait holds until exactly one row fills
		// the given column, so an empty list or a page not yet built does not pass.
		waitFor(() -> orderList(orders, adapter) != null && column(orderList(orders, adapter), column).size() == 1);
		return orderList(orders, adapter);
	}

	private static ListView goodsList(MemberOrderActivity orders) {
		return orderList(orders, MemberOrderShoppingAdapter.class);
	}

	@Test
	public void takeawayOrderIsUrgedOnceInFiveMinutes() {
		logIn();
		MemberOrderActivity orders = allOrders();
		ListView meals = oneOrderOnTab(orders, R.id.member_order_dingcan_ll, MemberOrderWaimaiAdapter.class,
				R.id.adapter_member_dingdanbianhao);
		// The takeaway tab holds a single seeded order, read from its order-number column.
		assertEquals("F202612110001", column(meals, R.id.adapter_member_dingdanbianhao).get(0));

		// Adapter positions count header views first, so position 1 is the lone order when one
		// header row precedes it. The urge button is clicked on a freshly built row view.
		meals.getAdapter().getView(1, null, meals).findViewById(R.id.adapter_order_goods_urge_tv).performClick();
		waitFor(() -> toasted("店长已收到消息，马上就可已收货啦"));
		// a second urge within five minutes is held back
		meals.getAdapter().getView(1, null, meals).findViewById(R.id.adapter_order_goods_urge_tv).performClick();
		// The held-back urge is reported by a toast read at once, and only its start is checked.
		assertTrue(toast().startsWith("已经催过啦"));
	}

	@Test
	public void seatOrderIsListedWithItsTime() {
		logIn();
		MemberOrderActivity orders = allOrders();
		ListView seats = oneOrderOnTab(orders, R.id.member_order_dingzuo_ll, MemberOrderDingzuoAdapter.class,
				R.id.adapter_order_seat_time_tv);
		// The seat time reads as month/day, weekday and hour, separated by runs of spaces.
		assertEquals("12/20   星期六   18:30", column(seats, R.id.adapter_order_seat_time_tv).get(0));
	}

	@Test
	public void ordersAreListedAndAnOrderIsCancelled() {
		logIn();
		MemberOrderActivity orders = allOrders();
		// The goods tab loads on opening, so no tab is tapped; the wait holds until both seeded
		// orders are shown.
		waitFor(() -> goodsList(orders) != null && column(goodsList(orders), R.id.adapter_member_dingdanbianhao).size() == 2);
		ListView goods = goodsList(orders);
		// The numbers are checked in the order the list shows them, and the states column is
		// matched row by row against them.
		assertEquals("[G202612100001, G202612050002]", column(goods, R.id.adapter_member_dingdanbianhao).toString());
		assertEquals("[等待确认, 已送达]", column(goods, R.id.adapter_order_goods_state_tv).toString());

		// the first order, below the list's header row
		int first = goods.getHeaderViewsCount();
		// The header count serves as both position and id, so the click reaches the list's item
		// listener as it would for the first order.
		goods.performItemClick(goods.getAdapter().getView(first, null, goods), first, first);
		MemberOrderGoodsInfoActivity info = follow(orders, MemberOrderGoodsInfoActivity.class);
		// The detail loads asynchronously; the wait holds until it shows the clicked order's
		// number.
		waitFor(() -> "G202612100001".equals(text(info, R.id.order_shop_dingdanbianhao)));
		assertEquals("等待确认", text(info, R.id.order_state_tv));
		// its two items, one below the other
		ViewGroup items = (ViewGroup) info.findViewById(R.id.order_goods_ll);
		assertEquals(2, items.getChildCount());
		// The second item must be laid out, with a non-zero width, and must start no higher than
		// the first one ends, so the items stack rather than overlap.
		assertTrue(items.getChildAt(1).getWidth() > 0 && items.getChildAt(1).getTop() >= items.getChildAt(0).getBottom());
		click(info, R.id.activity_member_order_goods_cancle);
		// The cancel goes through a confirmation dialog, which is confirmed here before the toast
		// is awaited.
		MemberDialogs.confirm(info);
		waitFor(() -> "订单已取消".equals(toast()));
		// Reading the order back through the service checks the stored state, not only the toast;
		// this service holds a cancelled goods order as close.
		assertEquals("close", new MemberOrderServiceImpl().queryMenDianOrderDetail(context, 1).getOrderState());
	}

	@Test
	public void vouchersAreListedWithTheirDetail() {
		MemberCenterActivity centre = centre();
		click(centre, R.id.member_voucher_ll);
		MemberVoucherListActivity vouchers = follow(centre, MemberVoucherListActivity.class);
		ListView list = ((PullToRefreshListView) vouchers.findViewById(R.id.member_voucher_list)).getRefreshableView();
		// the paid order's voucher and its gift voucher
		waitFor(() -> column(list, R.id.adapter_member_voucher_shop_name).size() == 2);
		assertTrue(column(list, R.id.adapter_member_voucher_shop_name).contains("渔港餐厅100元代金券"));

		// Column indices count only the rows, while adapter positions count the header rows first,
		// so the header count is added. With one header, the voucher at column index 0 sits at
		// position 1.
		int row = column(list, R.id.adapter_member_voucher_shop_name).indexOf("渔港餐厅100元代金券") + list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		MemberVoucherDetailActivity detail = follow(vouchers, MemberVoucherDetailActivity.class);
		assertEquals("渔港餐厅100元代金券", text(detail, R.id.member_voucher_detail_shop_name));
		assertEquals("未使用", text(detail, R.id.member_voucher_detail_state_text));
	}

	/** The detail of the given unpaid voucher order, opened from the member centre's voucher order list. */
	private MemberOrderVoucherInfoAtivity unpaidVoucherOrder(VoucherOrder placed) {
		MemberCenterActivity centre = centre();
		click(centre, R.id.member_voucher_order_ll);
		MemberOrderVoucherListActivity orders = follow(centre, MemberOrderVoucherListActivity.class);
		ListView list = ((PullToRefreshListView) orders.findViewById(R.id.voucher_order_list)).getRefreshableView();
		// The list holds two voucher orders; the unpaid one is found by its 等待付款 state, wherever
		// it falls.
		waitFor(() -> column(list, R.id.voucher_order_item_state_tv).size() == 2);
		int row = column(list, R.id.voucher_order_item_state_tv).indexOf("等待付款") + list.getHeaderViewsCount();
		// The row is opened by clicking its inner item layout rather than through the list's item
		// click.
		list.getAdapter().getView(row, null, list).findViewById(R.id.voucher_order_item_ll).performClick();

		MemberOrderVoucherInfoAtivity info = follow(orders, MemberOrderVoucherInfoAtivity.class);
		// The wait ends only when the detail shows the code of the order this test placed, so any
		// other order's detail fails it.
		waitFor(() -> placed.getOrderCode().equals(text(info, R.id.voucher_order_info_number)));
		return info;
	}

	@Test
	public void unpaidVoucherOrderGoesToPaymentWhichStaysUnpaid() {
		// an order placed earlier and not paid
		VoucherOrder placed = new SocietyVoucherServiceIml(context).placeVoucherOrder(context, 1, 40, 1, 2,
				new ArrayList<HandselVoucher>(), "13800000001");
		MemberOrderVoucherInfoAtivity info = unpaidVoucherOrder(placed);
		// An unpaid order offers the way to payment.
		assertEquals(View.VISIBLE, info.findViewById(R.id.voucher_order_info_goto).getVisibility());
		click(info, R.id.voucher_order_info_goto);
		SocietyVoucherApliyPayActivity pay = follow(info, SocietyVoucherApliyPayActivity.class);
		assertEquals("待支付", text(pay, R.id.voucher_pay_state));
		click(pay, R.id.voucher_pay_btn);
		// A payment attempt that does not complete changes the shown state from 待支付 to 未支付, while
		// the stored order stays wait_pay.
		waitFor(() -> "未支付".equals(text(pay, R.id.voucher_pay_state)));
		assertEquals("wait_pay", new SocietyVoucherServiceIml(context).queryVoucherOrderInfo(placed.getOrderId()).getOrderState());
	}

	@Test
	public void cancelledVoucherOrderOffersNoPayment() {
		VoucherOrder placed = new SocietyVoucherServiceIml(context).placeVoucherOrder(context, 1, 40, 1, 2,
				new ArrayList<HandselVoucher>(), "13800000001");
		MemberOrderVoucherInfoAtivity info = unpaidVoucherOrder(placed);
		click(info, R.id.voucher_order_info_cancel);
		MemberDialogs.confirm(info);
		// Once the cancel is confirmed, the cancel button is hidden; that is the signal waited on
		// before the stored state is read.
		waitFor(() -> info.findViewById(R.id.voucher_order_info_cancel).getVisibility() == View.GONE);
		// A cancelled voucher order is stored as closed.
		assertEquals("closed", new SocietyVoucherServiceIml(context).queryVoucherOrderInfo(placed.getOrderId()).getOrderState());
		// the order is closed, so it no longer offers to go to payment
		assertEquals(View.GONE, info.findViewById(R.id.voucher_order_info_goto).getVisibility());
	}

	@Test
	public void orderListOfflineOffersToRetry() {
		logIn();
		offline();
		MemberOrderActivity orders = allOrders();
		ViewGroup pager = (ViewGroup) orders.findViewById(R.id.member_order_viewpage);
		// Which page is built first is not fixed, so the retry layout counts as shown if any pager
		// page has it visible.
		boolean retryShown = false;
		for (int i = 0; i < pager.getChildCount(); i++) {
			retryShown |= pager.getChildAt(i).findViewById(R.id.load_no_internet_rl).getVisibility() == View.VISIBLE;
		}
		assertTrue(retryShown);
	}
}
