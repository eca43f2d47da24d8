/*
 * Looks up goods in shop 1 by scanned code and by name, and reads a goods item's description page.
 */
package cn.welsavik.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.welsavik.ServerTest;

import org.junit.Before;
import org.junit.Test;

/** Finding a shop's goods by scanned code and by name, and a goods item's description page. */
public class SocietyCommodityQueryServiceImplTest extends ServerTest {

	/**
	 * A fresh service is built before each test.
	 */
	private SocietyCommodityQueryServiceImpl service;

	@Before
	public void setUp() {
		service = new SocietyCommodityQueryServiceImpl(context);
	}

	@Test
	public void goodsFoundByCodeOrName() {
		assertEquals("洗衣液", service.queryProductDetailQRCode(1, "6902088700030").getProductName());
		// An unknown code gives back an object with a null id rather than null.
		assertNull(service.queryProductDetailQRCode(1, "0000000000000").getProductId());
		assertEquals("面包", service.queryProductByName(1, "面").get(0).getProductName());
		// A name that matches nothing gives an empty list.
		assertEquals(0, service.queryProductByName(1, "咖啡").size());
		// The description comes back as an HTML string.
		assertEquals("<p>全麦吐司，400g。</p>", service.queryProductContent(context, 2));
	}
}
