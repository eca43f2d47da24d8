package cn.welsavik.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.welsavik.ServerTest;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.SocietyComment;

import org.junit.Before;
import org.junit.Test;

/** A business's comments: a new one is listed first among the good ones, a blank one is refused. */
public class SocietyCommentQueryServiceImplTest extends ServerTest {

	private final SocietyCommentQueryServiceImpl service = new SocietyCommentQueryServiceImpl();

	@Before
	public void logIn() {
		logIn("wangfang", "111111");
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
