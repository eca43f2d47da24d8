package cn.welsavik.service.impl;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.pojo.Member;
import cn.welsavik.pojo.MemberMessageRelation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** A friend apply found by phone, accepted by the other member, makes them friends. */
@RunWith(RobolectricTestRunner.class)
public class MemberFriendsAddServiceImplTest {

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
	public void acceptedApplyMakesFriends() {
		CommonConstant.MEMBER_INFO = new MemberQueryServiceImpl(context).queryMemberInfo(MemberQueryServiceImplTest.login("zhaoqiang", "222222"));
		Member wanted = new Member();
		wanted.setPhone("13800000005");
		Member found = (Member) new MemberFriendsAddServiceImpl(context).queryFriendListBy(1, wanted, null, null).getList().get(0);
		assertEquals("success", new MemberFriendsAddServiceImpl(context).addFriendApply(found.getMemId(), "一起打球吧"));

		CommonConstant.MEMBER_INFO = new MemberQueryServiceImpl(context).queryMemberInfo(MemberQueryServiceImplTest.login("liuyang", "333333"));
		MemberFriendsQueryServiceImpl friends = new MemberFriendsQueryServiceImpl(context);
		MemberMessageRelation apply = (MemberMessageRelation) friends.queryUnReadAddFriendApplyList(1).getList().get(0);
		assertEquals("一起打球吧", apply.getApplyDesc());
		assertEquals("success", new MemberFriendsAddServiceImpl(context).successFriendApply(apply));

		assertEquals(Integer.valueOf(4), friends.queryFriendList().get(0).getMemId());
	}
}
