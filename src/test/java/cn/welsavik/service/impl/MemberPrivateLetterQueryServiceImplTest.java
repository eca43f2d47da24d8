package cn.welsavik.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.welsavik.ServerTest;
import cn.welsavik.pojo.PrivateLetter;

import org.junit.Test;

/** A letter sent by one member is unread for the other until read. */
public class MemberPrivateLetterQueryServiceImplTest extends ServerTest {

	@Test
	public void sentLetterIsUnreadUntilRead() {
		logIn("wangfang", "111111");
		PrivateLetter sent = new MemberPrivateLetterQueryServiceImpl(context).sendPrivateLetter(null, 4, "", "周六一起打球吗", "text");
		assertEquals("周六一起打球吗", sent.getLetterContent());

		logIn("zhaoqiang", "222222");
		MemberPrivateLetterQueryServiceImpl service = new MemberPrivateLetterQueryServiceImpl(context);
		PrivateLetter session = service.queryMemberPrivateLetter().get(0);
		assertEquals(Integer.valueOf(1), session.getUnReadCount());

		assertTrue(service.readPrivateLetter(session.getUnReadLSIds().split(",")));
		assertEquals(Integer.valueOf(0), service.queryMemberPrivateLetter().get(0).getUnReadCount());
	}
}
