package cn.welsavik.service.impl;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.pojo.Member;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Following a member puts him in the attention list and makes the follower his fan, until cancelled. */
@RunWith(RobolectricTestRunner.class)
public class MemberAttentionAddServiceImplTest {

	private StubServer server;
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void logIn() {
		server = StubServer.start(0);
		System.setProperty("server", "http://127.0.0.1:" + server.port());
		CommonConstant.MEMBER_INFO = new MemberQueryServiceImpl(context).queryMemberInfo(MemberQueryServiceImplTest.login("lilei", "123456"));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void followAndCancel() {
		MemberAttentionQueryServiceImpl query = new MemberAttentionQueryServiceImpl();
		Member followed = new MemberAttentionAddServiceImpl().memberAddAttention(context, 1, 4);
		assertEquals("attention", followed.getRelationShip());
		assertEquals(2, query.queryMemberAttention(context, 1).size());
		Member zhao = new Member();
		zhao.setMemId(4);
		assertEquals(Integer.valueOf(1), new MemberFansQueryServiceImpl(context).queryMemberFans(zhao).get(0).getMemId());

		assertEquals("noRelation", new MemberAttentionAddServiceImpl().memberCancelAttention(context, followed.getAttentionId()).getRelationShip());
		assertEquals(1, query.queryMemberAttention(context, 1).size());
	}
}
