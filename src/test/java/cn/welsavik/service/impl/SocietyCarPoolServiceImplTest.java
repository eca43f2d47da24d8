/*
 * Adds an answer to a carpool reply and reads it back under that reply.
 */
package cn.welsavik.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.welsavik.ServerTest;
import cn.welsavik.common.CommonConstant;
import cn.welsavik.pojo.SocietyCarpoolReplay;

import org.junit.Test;

/** Carpool: an answer to a reply is listed under that reply. */
public class SocietyCarPoolServiceImplTest extends ServerTest {

	@Test
	public void answerToAReplyIsListedUnderIt() {
		logIn("zhaoqiang", "222222");
		// The member's housing is made current before the service is used.
		CommonConstant.HOUSING_INFO = CommonConstant.MEMBER_INFO.getHousing();
		SocietyCarPoolServiceImpl service = new SocietyCarPoolServiceImpl(context);
		SocietyCarpoolReplay answer = new SocietyCarpoolReplay();
		// The answer is from member 4, on theme 1, following reply 1.
		answer.setMemberId(4);
		answer.setThemeId(1);
		answer.setFollowId(1);
		answer.setContent("有位");
		assertTrue(service.addReplayCarPoolReplayMsg(answer));
		// The first entry of the reply list read for theme 1 must be the new answer, still
		// pointing at reply 1.
		SocietyCarpoolReplay answered = (SocietyCarpoolReplay) service.queryCarpoolRepalyMsg(1).getOrterList().get(0);
		assertEquals("有位", answered.getContent());
		assertEquals(Integer.valueOf(1), answered.getFollowId());
	}
}
