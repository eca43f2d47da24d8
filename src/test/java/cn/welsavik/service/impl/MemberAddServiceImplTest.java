package cn.welsavik.service.impl;

import static org.junit.Assert.assertEquals;

import cn.welsavik.ServerTest;
import cn.welsavik.pojo.Member;

import java.util.Map;

import org.junit.Test;

/** Registering and changing the password, then logging in with the result. */
public class MemberAddServiceImplTest extends ServerTest {

	private final MemberAddServiceImpl service = new MemberAddServiceImpl();

	@Test
	public void registerThenLogIn() {
		Member member = login("newneighbour", "pw2026");
		member.setEmail("new@example.com");
		Map<String, String> result = service.registerMember(member, "memberRegister", context);
		assertEquals("success", result.get("flag"));

		Member logged = new MemberQueryServiceImpl(context).queryMemberInfo(login("newneighbour", "pw2026"));
		assertEquals(Integer.valueOf(result.get("memberId")), logged.getMemId());

		assertEquals("username_error", service.registerMember(member, "memberRegister", context).get("flag"));
		assertEquals("error", service.phoneIsExist("13800000001", context));
		assertEquals("success", service.phoneIsExist("13912345678", context));

		Member byPhone = new Member();
		byPhone.setPhone("13912345678");
		byPhone.setPassword("pw");
		byPhone.setCaptcha("wrong");
		assertEquals("code_error", service.registerMember(byPhone, "phoneRegister", context).get("flag"));
	}

	@Test
	public void changingThePasswordNeedsTheOldOne() {
		assertEquals("oldPassword_error", service.StartchangePasswd("1", "bad", "newpw", context));
		assertEquals("success", service.StartchangePasswd("1", "123456", "newpw", context));

		Member logged = new MemberQueryServiceImpl(context).queryMemberInfo(login("lilei", "newpw"));
		assertEquals(Integer.valueOf(1), logged.getMemId());
	}
}
