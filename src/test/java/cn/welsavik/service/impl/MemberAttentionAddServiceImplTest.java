/*
 * Checks both sides of a follow: the follower's attention list grows and the followed member's
 * fans list shows the follower.
 */
package cn.welsavik.service.impl;

import static org.junit.Assert.assertEquals;

import cn.welsavik.ServerTest;
import cn.welsavik.pojo.Member;

import org.junit.Before;
import org.junit.Test;

/** Following a member puts him in the attention list and makes the follower his fan. */
public class MemberAttentionAddServiceImplTest extends ServerTest {

	@Before
	public void logIn() {
		logIn("lilei", "123456");
	}

	@Test
	public void follow() {
		MemberAttentionQueryServiceImpl query = new MemberAttentionQueryServiceImpl();
		// Member 1 follows member 4, and the returned member is marked "attention".
		Member followed = new MemberAttentionAddServiceImpl().memberAddAttention(context, 1, 4);
		assertEquals("attention", followed.getRelationShip());
		// Member 1's attention list then holds 2 members.
		assertEquals(2, query.queryMemberAttention(context, 1).size());
		Member zhao = new Member();
		zhao.setMemId(4);
		// Member 4's first fan is member 1.
		assertEquals(Integer.valueOf(1), new MemberFansQueryServiceImpl(context).queryMemberFans(zhao).get(0).getMemId());
	}
}
