/*
 * Cancels a praise on a mood and checks that the mood's detail no longer counts it.
 */
package cn.welsavik.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import cn.welsavik.ServerTest;

import org.junit.Test;

/** Moods: a praise is taken back, as the mood's page does when it is tapped again. */
public class MemberFriendsQueryServiceImplTest extends ServerTest {

	@Test
	public void praiseIsTakenBack() {
		logIn("lilei", "123456");
		MemberFriendsQueryServiceImpl service = new MemberFriendsQueryServiceImpl(context);
		// lilei praised 韩梅梅's cake (praise 3 of mood 2 in the seed)
		assertFalse(service.memberCancleMoodPraise(3, 2).isPraise());
		// The mood's good count falls to 0.
		assertEquals(Integer.valueOf(0), service.queryMemberMoodDetails(2).getGoodCount());
	}
}
