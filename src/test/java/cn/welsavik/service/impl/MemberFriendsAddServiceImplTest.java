package cn.welsavik.service.impl;

import static org.junit.Assert.assertEquals;

import cn.welsavik.ServerTest;
import cn.welsavik.pojo.Member;
import cn.welsavik.pojo.MemberMessageRelation;

import org.junit.Test;

/** A friend apply found by phone, accepted by the other member, makes them friends. */
public class MemberFriendsAddServiceImplTest extends ServerTest {

	@Test
	public void acceptedApplyMakesFriends() {
		logIn("zhaoqiang", "222222");
		Member wanted = new Member();
		wanted.setPhone("13800000005");
		Member found = (Member) new MemberFriendsAddServiceImpl(context).queryFriendListBy(1, wanted, null, null).getList().get(0);
		assertEquals("success", new MemberFriendsAddServiceImpl(context).addFriendApply(found.getMemId(), "一起打球吧"));

		logIn("liuyang", "333333");
		MemberFriendsQueryServiceImpl friends = new MemberFriendsQueryServiceImpl(context);
		MemberMessageRelation apply = (MemberMessageRelation) friends.queryUnReadAddFriendApplyList(1).getList().get(0);
		assertEquals("一起打球吧", apply.getApplyDesc());
		assertEquals("success", new MemberFriendsAddServiceImpl(context).successFriendApply(apply));

		assertEquals(Integer.valueOf(4), friends.queryFriendList().get(0).getMemId());
	}
}
