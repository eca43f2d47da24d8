package cn.welsavik.service.impl;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import cn.welsavik.pojo.FavorableMerchant;
import cn.welsavik.pojo.PageBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** A business's offers: all of them, or only those still running, and an offer's detail. */
@RunWith(RobolectricTestRunner.class)
public class FavorableMerchantServiceImplTest {

	private StubServer server;
	private final Context context = RuntimeEnvironment.getApplication();
	private final FavorableMerchantServiceImpl service = new FavorableMerchantServiceImpl();

	@Before
	public void startServer() {
		server = StubServer.start(0);
		System.setProperty("server", "http://127.0.0.1:" + server.port());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void endedOffersAreLeftOutWhenOnlyRunningOnesAreAsked() {
		assertEquals(2, (int) service.getFavorableMerchantInfo(context, 1, null, 2, null).getAllRow());
		PageBean running = service.getFavorableMerchantInfo(context, 1, null, 2, "yes");
		assertEquals(1, (int) running.getAllRow());
		FavorableMerchant offer = (FavorableMerchant) running.getList().get(0);
		assertEquals("周末海鲜自助", offer.getTitle());
		assertEquals("渔港餐厅", service.getFavorableMerchantInfoDetail(context, offer.getId()).getBusinessName());
	}
}
