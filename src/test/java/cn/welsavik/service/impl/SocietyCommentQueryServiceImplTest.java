package cn.welsavik.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.SocietyComment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** A business's comments: a new one is listed first among the good ones, a blank one is refused. */
@RunWith(RobolectricTestRunner.class)
public class SocietyCommentQueryServiceImplTest {

	private StubServer server;
	private final Context context = RuntimeEnvironment.getApplication();
	private final SocietyCommentQueryServiceImpl service = new SocietyCommentQueryServiceImpl();

	@Before
	public void logIn() {
		server = StubServer.start(0);
		System.setProperty("server", "http://127.0.0.1:" + server.port());
		CommonConstant.MEMBER_INFO = new MemberQueryServiceImpl(context).queryMemberInfo(MemberQueryServiceImplTest.login("wangfang", "111111"));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void newGoodCommentIsListedFirst() {
		SocietyComment comment = new SocietyComment();
		comment.setBussinessId(2);
		comment.setComment("鱼很新鲜");
		comment.setCommentScore(4);
		assertTrue(service.addSocietyComment(context, comment));

		SocietyComment good = new SocietyComment();
		good.setBussinessId(2);
		good.setQueryType("good");
		PageBean page = service.querySocietyCommentList(context, good, 1);
		assertEquals(2, (int) page.getAllRow());
		assertEquals("鱼很新鲜", ((SocietyComment) page.getList().get(0)).getComment());
		good.setQueryType("medium");
		assertEquals(1, (int) service.querySocietyCommentList(context, good, 1).getAllRow());

		comment.setComment("");
		assertFalse(service.addSocietyComment(context, comment));
	}
}
