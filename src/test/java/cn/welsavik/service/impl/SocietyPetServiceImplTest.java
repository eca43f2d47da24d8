/*
 * Checks SocietyPetServiceImpl's answers to replies on a pet theme. After logging in and copying
 * the member's housing into CommonConstant.HOUSING_INFO, the test saves an answer to reply 1 of
 * theme 1. It then queries the theme's comments and expects the answer back in getOrterList.
 */
package cn.welsavik.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.welsavik.ServerTest;
import cn.welsavik.common.CommonConstant;
import cn.welsavik.pojo.SocietyPetsReplay;

import org.junit.Test;

/** Pets: an answer to a reply is listed under that reply. */
public class SocietyPetServiceImplTest extends ServerTest {

	@Test
	public void answerToAReplyIsListedUnderIt() {
		logIn("hanmeimei", "654321");
		CommonConstant.HOUSING_INFO = CommonConstant.MEMBER_INFO.getHousing();
		SocietyPetServiceImpl service = new SocietyPetServiceImpl();
		SocietyPetsReplay answer = new SocietyPetsReplay();
		answer.setThemeId(1);
		answer.setMemberId(2);
		// followId 1 points this answer at reply 1, the reply it must be listed under.
		answer.setFollowId(1);
		answer.setContent("周末一起遛");
		answer.setHousingId(1);
		answer.setHousingName("海湾花园");
		assertTrue(service.addPetAplyPersonAply(context, answer));
		SocietyPetsReplay asked = new SocietyPetsReplay();
		asked.setThemeId(1);
		assertEquals("周末一起遛", ((SocietyPetsReplay) service.queryPetComment(context, asked).getOrterList().get(0)).getContent());
	}
}
