package cn.welsavik.service.impl;

import static org.junit.Assert.assertEquals;

import cn.welsavik.ServerTest;
import cn.welsavik.pojo.LifeKnowledge;
import cn.welsavik.pojo.PageBean;

import org.junit.Test;

/** Life knowledge: the tips of one type, a tip read counts a view. */
public class SocietyLifeKnowledgeQueryServiceImplTest extends ServerTest {

	private final SocietyLifeKnowledgeQueryServiceImpl service = new SocietyLifeKnowledgeQueryServiceImpl();

	@Test
	public void tipsOfATypeAndTheirViews() {
		int homeTips = new LifeKnowledgeTypeServiceImpl().queryLifeKnowledgeType(context).get(0).getLkTypeId();
		PageBean page = service.queryLifeKnowledgelist(context, 1, homeTips);
		assertEquals(2, page.getList().size());
		LifeKnowledge tip = (LifeKnowledge) page.getList().get(1);
		assertEquals("去除水垢的小妙招", tip.getLkTitle());

		assertEquals(31, (int) service.queryListKnowledgeDetail(context, tip.getLkId()).getLkViewCount());
		assertEquals(4, service.queryLifeKnowledgelist(context, 1, null).getList().size());
	}
}
