/*
 * Checks that SocietyVoucherServiceIml can cancel a voucher order it has just placed for the
 * logged-in user, and that the order then reads back as closed.
 */
package cn.welsavik.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.welsavik.ServerTest;
import cn.welsavik.pojo.HandselVoucher;
import cn.welsavik.pojo.VoucherOrder;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;

/** An unpaid voucher order is cancelled, as its order page does. */
public class SocietyVoucherServiceImlTest extends ServerTest {

	@Before
	public void logIn() {
		logIn("lilei", "123456");
	}

	@Test
	public void unpaidOrderIsCancelled() {
		SocietyVoucherServiceIml service = new SocietyVoucherServiceIml(context);
		VoucherOrder placed = service.placeVoucherOrder(context, 1, 88, 1, 1, new ArrayList<HandselVoucher>(), "13800000001");
		assertTrue(service.cancleVoucherOrder(placed.getOrderId()));
		// Reading the order again by id checks the state that the cancel stored, not the object
		// that placeVoucherOrder returned.
		assertEquals("closed", service.queryVoucherOrderInfo(placed.getOrderId()).getOrderState());
	}
}
