package cn.welsavik.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.welsavik.ServerTest;
import cn.welsavik.common.CommonConstant;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.SocietyPets;
import cn.welsavik.pojo.SocietyPetsReplay;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

/** Pets: the list by kind of notice, a reply and an answer to it. */
public class SocietyPetServiceImplTest extends ServerTest {

	private final SocietyPetServiceImpl service = new SocietyPetServiceImpl();

	@Before
	public void logIn() {
		logIn("lilei", "123456");
		CommonConstant.HOUSING_INFO = CommonConstant.MEMBER_INFO.getHousing();
	}

	@Test
	public void adoptionNoticeIsRepliedAndAnswered() {
		SocietyPets adoption = new SocietyPets();
		adoption.setContentType("adoption");
		PageBean found = service.queryPetList(context, adoption, 1);
		assertEquals(1, (int) found.getAllRow());
		SocietyPets cats = (SocietyPets) found.getList().get(0);
		assertEquals("小猫求领养", cats.getTitle());
		assertTrue(service.addPetInfoBrowse(context, cats));

		SocietyPetsReplay ask = new SocietyPetsReplay();
		ask.setThemeId(cats.getId());
		ask.setMemberId(1);
		ask.setContent("我想领养一只");
		ask.setHousingId(1);
		ask.setHousingName("海湾花园");
		assertTrue(service.addPetInfoAply(context, ask, new File[0]));
		SocietyPetsReplay asked = (SocietyPetsReplay) service.queryPetComment(context, ask).getList().get(0);
		assertEquals("李雷", asked.getNickName());

		SocietyPetsReplay answer = new SocietyPetsReplay();
		answer.setThemeId(cats.getId());
		answer.setMemberId(3);
		answer.setFollowId(asked.getId());
		answer.setContent("欢迎来看");
		answer.setHousingId(2);
		answer.setHousingName("兰溪谷");
		assertTrue(service.addPetAplyPersonAply(context, answer));
		assertEquals("欢迎来看", ((SocietyPetsReplay) service.queryPetComment(context, ask).getOrterList().get(0)).getContent());

		answer.setFollowId(999);
		assertFalse(service.addPetAplyPersonAply(context, answer));
	}
}
