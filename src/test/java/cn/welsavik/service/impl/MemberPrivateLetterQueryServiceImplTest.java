package cn.welsavik.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.pojo.PrivateLetter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** A letter sent by one member is unread for the other until read. */
@RunWith(RobolectricTestRunner.class)
public class MemberPrivateLetterQueryServiceImplTest {

	private StubServer server;
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() {
		server = StubServer.start(0);
		System.setProperty("server", "http://127.0.0.1:" + server.port());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void sentLetterIsUnreadUntilRead() {
		CommonConstant.MEMBER_INFO = new MemberQueryServiceImpl(context).queryMemberInfo(MemberQueryServiceImplTest.login("wangfang", "111111"));
		PrivateLetter sent = new MemberPrivateLetterQueryServiceImpl(context).sendPrivateLetter(null, 4, "", "周六一起打球吗", "text");
		assertEquals("周六一起打球吗", sent.getLetterContent());

		CommonConstant.MEMBER_INFO = new MemberQueryServiceImpl(context).queryMemberInfo(MemberQueryServiceImplTest.login("zhaoqiang", "222222"));
		MemberPrivateLetterQueryServiceImpl service = new MemberPrivateLetterQueryServiceImpl(context);
		PrivateLetter session = service.queryMemberPrivateLetter().get(0);
		assertEquals(Integer.valueOf(1), session.getUnReadCount());

		assertTrue(service.readPrivateLetter(session.getUnReadLSIds().split(",")));
		assertEquals(Integer.valueOf(0), service.queryMemberPrivateLetter().get(0).getUnReadCount());
	}
}
