package cn.welsavik.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.welsavik.ServerTest;
import cn.welsavik.common.CommonConstant;
import cn.welsavik.pojo.Group;
import cn.welsavik.pojo.SocietyCard;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

/** Circles: join and quit once, post in a circle. */
public class SocietyCircleServiceImplTest extends ServerTest {

	private SocietyCircleServiceImpl service;

	@Before
	public void logIn() {
		logIn("lilei", "123456");
		CommonConstant.HOUSING_INFO = CommonConstant.MEMBER_INFO.getHousing();
		service = new SocietyCircleServiceImpl(context);
	}

	@Test
	public void joinedCircleCountsTheMemberUntilQuit() {
		Group joined = service.addSocietyCircle(2);
		assertTrue(joined.isAddGroup());
		assertTrue(service.queryIsAddCircle(2).isAddGroup());
		assertEquals(2, (int) service.queryCircleDetails(2).getMemberCount());
		assertEquals(2, service.queryMemberCircleList().size());

		assertTrue(service.quitSocietyCircle(joined.getGroupMemberId()));
		assertFalse(service.quitSocietyCircle(joined.getGroupMemberId()));
		assertFalse(service.queryIsAddCircle(2).isAddGroup());
		assertEquals(1, (int) service.queryCircleDetails(2).getMemberCount());
	}

	@Test
	public void circlePostIsListedFirstInItsCircle() {
		SocietyCard card = new SocietyCard();
		card.setGroupId(1);
		card.setCardTitle("周六约跑");
		card.setPostsClientContent("早上7点海边");
		assertTrue(service.addSocietyCircleCard(new File[0], card));

		SocietyCard first = (SocietyCard) service.queryCircleContentPostList(1, 1).getList().get(0);
		assertEquals("周六约跑", first.getCardTitle());
		assertEquals(2, (int) service.queryCircleDetails(1).getCardCount());

		card.setGroupId(99);
		assertFalse(service.addSocietyCircleCard(new File[0], card));
	}
}
