package cn.welsavik.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import cn.welsavik.ServerTest;
import cn.welsavik.pojo.Member;
import cn.welsavik.service.MemberQueryService;

import org.junit.Before;
import org.junit.Test;

/** Log-in by user name and password, and the QQ and Sina quick log-in, against the stand-in server. */
public class MemberQueryServiceImplTest extends ServerTest {

	private MemberQueryService service;

	@Before
	public void setUp() {
		service = new MemberQueryServiceImpl(context);
	}

	@Test
	public void logInChecksThePassword() {
		Member member = service.queryMemberInfo(login("lilei", "123456"));
		assertEquals(Integer.valueOf(1), member.getMemId());
		assertEquals("李雷", member.getNickName());
		assertEquals("海湾花园", member.getHousing().getName());

		Member refused = service.queryMemberInfo(login("lilei", "wrong"));
		assertNull(refused.getMemId());
	}

	@Test
	public void quickLogInKeepsOneMemberPerOpenId() {
		Member qq = new Member();
		qq.setQuickLoginOpenId("QQ100001");
		qq.setNickName("小明");
		Integer first = service.qqQuickLoginByPhone(qq).getMemId();
		assertEquals(first, service.qqQuickLoginByPhone(qq).getMemId());
		assertNotEquals(Integer.valueOf(1), first);

		// The same open id from Sina is another account.
		assertNotEquals(first, service.sinaQuickLoginByPhone(qq).getMemId());
	}
}
