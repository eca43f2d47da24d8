package cn.welsavik.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.welsavik.ServerTest;
import cn.welsavik.pojo.Member;
import cn.welsavik.pojo.MemberBreast;
import cn.welsavik.pojo.PageBean;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** The friend list and moods of the logged-in member. */
public class MemberFriendsQueryServiceImplTest extends ServerTest {

	private MemberFriendsQueryServiceImpl service;

	@Before
	public void logIn() {
		logIn("lilei", "123456");
		service = new MemberFriendsQueryServiceImpl(context);
	}

	@Test
	public void friendListCarriesRemarksAndLosesADeletedFriend() {
		List<Member> friends = service.queryFriendList();
		assertEquals(3, friends.size());
		Member meimei = null;
		for (Member friend : friends) {
			if (friend.getMemId() == 2) {
				meimei = friend;
			}
		}
		assertEquals("梅梅", meimei.getRemarkName());

		assertTrue(service.deleteFriend(2));
		assertEquals(2, service.queryFriendList().size());
	}

	@Test
	public void releasedMoodIsListedPraisedAndCommented() {
		assertEquals("true", service.releaseMemberMood("楼下的花开了"));
		PageBean page = service.queryMemberMoods(1, 1);
		MemberBreast mood = (MemberBreast) page.getList().get(0);
		assertEquals("楼下的花开了", mood.getContent());

		MemberBreast praised = service.memberAddMoodPraise(mood.getId());
		assertTrue(praised.isPraise());
		service.memberAddMoodComment(mood.getId(), "真好看");
		MemberBreast detail = service.queryMemberMoodDetails(mood.getId());
		assertEquals(Integer.valueOf(1), detail.getGoodCount());
		assertEquals(Integer.valueOf(1), detail.getAnswerCount());

		assertFalse(service.memberCancleMoodPraise(praised.getGoodId(), mood.getId()).isPraise());
		assertEquals(Integer.valueOf(0), service.queryMemberMoodDetails(mood.getId()).getGoodCount());
	}
}
