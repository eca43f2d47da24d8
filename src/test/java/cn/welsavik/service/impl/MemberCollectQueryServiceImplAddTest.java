package cn.welsavik.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.welsavik.ServerTest;
import cn.welsavik.pojo.SocietyJoin;

import org.junit.Before;
import org.junit.Test;

/** Collecting a business from its page: once per member, and the page then shows it collected. */
public class MemberCollectQueryServiceImplAddTest extends ServerTest {

	@Before
	public void logIn() {
		logIn("lilei", "123456");
	}

	@Test
	public void businessIsCollectedOnce() {
		MemberCollectQueryServiceImpl service = new MemberCollectQueryServiceImpl(context);
		assertNull(service.isCollectionBussiness(3).getCollectionId());
		SocietyJoin ktv = new SocietyJoin();
		ktv.setId(3);
		Integer id = service.addMemberBussinessCollection(ktv);
		assertEquals(id, service.addMemberBussinessCollection(ktv));
		assertEquals(id, service.isCollectionBussiness(3).getCollectionId());
	}
}
