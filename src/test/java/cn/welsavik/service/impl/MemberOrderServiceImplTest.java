package cn.welsavik.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.pojo.MenDianOrders;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The member's goods orders: listed by state, cancelled once. */
@RunWith(RobolectricTestRunner.class)
public class MemberOrderServiceImplTest {

	private StubServer server;
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void logIn() {
		server = StubServer.start(0);
		System.setProperty("server", "http://127.0.0.1:" + server.port());
		CommonConstant.MEMBER_INFO = new MemberQueryServiceImpl(context).queryMemberInfo(MemberQueryServiceImplTest.login("lilei", "123456"));
	}

	@After
	public void stopServer() {
		server.stop();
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
