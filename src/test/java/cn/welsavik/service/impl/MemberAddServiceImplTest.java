/*
 * Registers a new member through the ordinary register path and checks that logging in with the
 * same name and password finds that member.
 */
package cn.welsavik.service.impl;

import static org.junit.Assert.assertEquals;

import cn.welsavik.ServerTest;

import java.util.Map;

import org.junit.Test;

/** Registering by a user name, without phone and captcha, as the register screen does for a name that is no phone number. */
public class MemberAddServiceImplTest extends ServerTest {

	@Test
	public void registerByUserNameThenLogIn() {
		Map<String, String> result = new MemberAddServiceImpl().registerMember(login("newneighbour", "pw2026"), "ordinaryRegister", context);
		assertEquals("success", result.get("flag"));
		// The `memberId` string in the result, parsed as an `Integer`, must equal the id the
		// log-in query returns.
		assertEquals(Integer.valueOf(result.get("memberId")),
				new MemberQueryServiceImpl(context).queryMemberInfo(login("newneighbour", "pw2026")).getMemId());
	}
}
