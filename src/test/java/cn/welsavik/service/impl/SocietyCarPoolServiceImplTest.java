package cn.welsavik.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.welsavik.ServerTest;
import cn.welsavik.common.CommonConstant;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.SocietyCarpool;
import cn.welsavik.pojo.SocietyCarpoolReplay;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

/** Carpool: publish, find by state and place, reply and answer a reply. */
public class SocietyCarPoolServiceImplTest extends ServerTest {

	private SocietyCarPoolServiceImpl service;

	@Before
	public void logIn() {
		logIn("lilei", "123456");
		CommonConstant.HOUSING_INFO = CommonConstant.MEMBER_INFO.getHousing();
		service = new SocietyCarPoolServiceImpl(context);
	}

	@Test
	public void publishedCarpoolIsFoundAndAnswered() {
		SocietyCarpool carpool = new SocietyCarpool();
		carpool.setContent("每天7点半出发，可带2人");
		carpool.setStartingPlace("海湾花园");
		carpool.setEndPlace("前海");
		carpool.setStartTime("07:30");
		carpool.setInfoState("find_passengers");
		assertTrue(service.addCarPool(carpool, new File[0]));

		PageBean found = service.queryCarpoolList(1, "find_passengers", "前海");
		assertEquals(1, (int) found.getAllRow());
		SocietyCarpool listed = (SocietyCarpool) found.getList().get(0);
		assertEquals("海湾花园", listed.getHousingName());
		assertEquals(0, (int) service.queryCarpoolList(1, "find_carowners", "前海").getAllRow());

		SocietyCarpoolReplay ask = new SocietyCarpoolReplay();
		ask.setMemberId(2);
		ask.setThemeId(listed.getId());
		ask.setContent("带我一个");
		ask.setReplayHousingId(1);
		ask.setReplayHousing("海湾花园");
		assertTrue(service.addCarPoolReplayMsg(ask, new File[0]));
		SocietyCarpoolReplay asked = (SocietyCarpoolReplay) service.queryCarpoolRepalyMsg(listed.getId()).getList().get(0);

		SocietyCarpoolReplay answer = new SocietyCarpoolReplay();
		answer.setMemberId(1);
		answer.setThemeId(listed.getId());
		answer.setFollowId(asked.getId());
		answer.setContent("好的");
		assertTrue(service.addReplayCarPoolReplayMsg(answer));
		SocietyCarpoolReplay answered = (SocietyCarpoolReplay) service.queryCarpoolRepalyMsg(listed.getId()).getOrterList().get(0);
		assertEquals("好的", answered.getContent());
		assertEquals(asked.getId(), answered.getFollowId());

		answer.setContent("");
		assertFalse(service.addReplayCarPoolReplayMsg(answer));
	}
}
