package cn.welsavik.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.welsavik.ServerTest;
import cn.welsavik.pojo.HandselVoucher;
import cn.welsavik.pojo.VoucherOrder;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;

/** The member's voucher orders and the vouchers they hold: an unpaid order can be cancelled once. */
public class SocietyVoucherServiceImlTest extends ServerTest {

	@Before
	public void logIn() {
		logIn("lilei", "123456");
	}

	@Test
	public void unpaidOrderIsCancelledOnce() {
		SocietyVoucherServiceIml service = new SocietyVoucherServiceIml(context);
		// The paid order of the seed gives one bought voucher and one gift voucher.
		assertEquals(2, service.queryMemberVoucherList(context, 1).getList().size());

		VoucherOrder placed = service.placeVoucherOrder(context, 1, 88, 1, 1, new ArrayList<HandselVoucher>(), "13800000001");
		assertEquals(2, service.queryVoucherOrderList(1, "").getList().size());
		assertEquals("wait_pay", service.queryVoucherOrderInfo(placed.getOrderId()).getOrderState());

		assertTrue(service.cancleVoucherOrder(placed.getOrderId()));
		assertFalse(service.cancleVoucherOrder(placed.getOrderId()));
		assertEquals("closed", service.queryVoucherOrderInfo(placed.getOrderId()).getOrderState());
		assertEquals(2, service.queryMemberVoucherList(context, 1).getList().size());
	}
}
