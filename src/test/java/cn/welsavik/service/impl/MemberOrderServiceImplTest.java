package cn.welsavik.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.welsavik.ServerTest;
import cn.welsavik.pojo.MenDianOrders;

import org.junit.Before;
import org.junit.Test;

/** The member's goods orders: listed by state, cancelled once. */
public class MemberOrderServiceImplTest extends ServerTest {

	@Before
	public void logIn() {
		logIn("lilei", "123456");
	}

	@Test
	public void waitingOrderIsCancelledOnce() {
		MemberOrderServiceImpl service = new MemberOrderServiceImpl();
		MenDianOrders waiting = (MenDianOrders) service.queryMenDianOrderByMemId(context, 1, "wait_operate", "").getList().get(0);

		assertTrue(service.cancleGoodsOrder(context, waiting.getId()));
		assertFalse(service.cancleGoodsOrder(context, waiting.getId()));
		assertEquals("close", service.queryMenDianOrderDetail(context, waiting.getId()).getOrderState());
		assertEquals(Integer.valueOf(0), service.queryMenDianOrderByMemId(context, 1, "wait_operate", "").getAllRow());
	}
}
