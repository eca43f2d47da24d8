package cn.welsavik.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Finding a shop's goods by scanned code and by name, and a goods item's description page. */
@RunWith(RobolectricTestRunner.class)
public class SocietyCommodityQueryServiceImplTest {

	private StubServer server;
	private final Context context = RuntimeEnvironment.getApplication();
	private SocietyCommodityQueryServiceImpl service;

	@Before
	public void startServer() {
		server = StubServer.start(0);
		System.setProperty("server", "http://127.0.0.1:" + server.port());
		service = new SocietyCommodityQueryServiceImpl(context);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void goodsFoundByCodeOrName() {
		assertEquals("洗衣液", service.queryProductDetailQRCode(1, "6902088700030").getProductName());
		assertNull(service.queryProductDetailQRCode(1, "0000000000000").getProductId());
		assertEquals("面包", service.queryProductByName(1, "面").get(0).getProductName());
		assertEquals(0, service.queryProductByName(1, "咖啡").size());
		assertEquals("<p>全麦吐司，400g。</p>", service.queryProductContent(context, 2));
	}
}
