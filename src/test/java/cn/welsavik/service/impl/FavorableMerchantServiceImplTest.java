package cn.welsavik.service.impl;

import static org.junit.Assert.assertEquals;

import cn.welsavik.ServerTest;
import cn.welsavik.pojo.FavorableMerchant;
import cn.welsavik.pojo.PageBean;

import org.junit.Test;

/** A business's offers: all of them, or only those still running, and an offer's detail. */
public class FavorableMerchantServiceImplTest extends ServerTest {

	private final FavorableMerchantServiceImpl service = new FavorableMerchantServiceImpl();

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
