package cn.welsavik.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import cn.welsavik.pojo.Member;
import cn.welsavik.service.MemberQueryService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Log-in by user name and password, and the QQ and Sina quick log-in, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MemberQueryServiceImplTest {

	private StubServer server;
	private MemberQueryService service;

	@Before
	public void startServer() {
		server = StubServer.start(0);
		System.setProperty("server", "http://127.0.0.1:" + server.port());
		service = new MemberQueryServiceImpl(RuntimeEnvironment.getApplication());
	}

	@After
	public void stopServer() {
		server.stop();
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

	static Member login(String userName, String password) {
		Member member = new Member();
		member.setUserName(userName);
		member.setPassword(password);
		return member;
	}
}
