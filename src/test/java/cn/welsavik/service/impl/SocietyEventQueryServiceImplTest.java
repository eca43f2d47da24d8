package cn.welsavik.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.welsavik.ServerTest;
import cn.welsavik.common.CommonConstant;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.Reward;
import cn.welsavik.pojo.Society;
import cn.welsavik.pojo.SocietyInfoActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** The society's events and its lottery wheel: a spin costs points, a prize is claimed once while stock lasts. */
public class SocietyEventQueryServiceImplTest extends ServerTest {

	private SocietyEventQueryServiceImpl service;

	@Before
	public void logIn() {
		logIn("lilei", "123456");
		CommonConstant.SOCIETY_INFO = new Society();
		CommonConstant.SOCIETY_INFO.setId(1);
		service = new SocietyEventQueryServiceImpl(context);
	}

	@Test
	public void eventsAreTheSocietysOwn() {
		PageBean events = service.queryDoingList(1);
		assertEquals(2, (int) events.getAllRow());
		SocietyInfoActivity dumplings = (SocietyInfoActivity) events.getList().get(1);
		assertEquals("一起包饺子过冬至，食材社区提供。", service.queryDoingDetail(dumplings.getId()).getContainerList().get(0).value);

		CommonConstant.SOCIETY_INFO.setId(2);
		assertEquals(0, (int) service.queryDoingList(1).getAllRow());
	}

	@Test
	public void wonPrizeIsClaimedOnceWhileStockLasts() {
		SocietyInfoActivity wheel = (SocietyInfoActivity) service.queryLotteryList(1).getList().get(0);
		List<Reward> prizes = service.queryLotteryPrizeList(wheel.getId());
		Reward water = prizes.get(0);
		Reward voucher = prizes.get(1);

		assertTrue(service.addParticipateRecord(wheel.getId(), wheel.getLotteryScore(), water.getId(), true));
		assertEquals(1, service.queryLastLotteryRecord(wheel.getId()).size());
		Reward claimed = service.addAwardRecord(wheel.getId(), water);
		assertEquals("success", claimed.getResult());
		assertEquals("海湾超市", claimed.getBusinessName());
		assertEquals("resubmit", service.addAwardRecord(wheel.getId(), water).getResult());
		assertEquals(4, (int) service.queryLotteryPrizeList(wheel.getId()).get(0).getPrizeCount());

		assertTrue(service.addParticipateRecord(wheel.getId(), wheel.getLotteryScore(), voucher.getId(), true));
		assertEquals("understock", service.addAwardRecord(wheel.getId(), voucher).getResult());
		assertFalse(service.consumeIntegration(1000));
	}
}
