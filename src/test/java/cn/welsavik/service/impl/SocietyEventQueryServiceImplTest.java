/*
 * Checks that SocietyEventQueryServiceImpl lists only the events of the society held in
 * CommonConstant.SOCIETY_INFO, and that it opens one event's detail. Setup logs in and sets that
 * static before the service is built. The test then changes the society's id to show that the list
 * follows it.
 */
package cn.welsavik.service.impl;

import static org.junit.Assert.assertEquals;

import cn.welsavik.ServerTest;
import cn.welsavik.common.CommonConstant;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.Society;
import cn.welsavik.pojo.SocietyInfoActivity;

import org.junit.Before;
import org.junit.Test;

/** The society's events: its own listed, one opened. */
public class SocietyEventQueryServiceImplTest extends ServerTest {

	private SocietyEventQueryServiceImpl service;

	@Before
	public void logIn() {
		logIn("lilei", "123456");
		CommonConstant.SOCIETY_INFO = new Society();
		CommonConstant.SOCIETY_INFO.setId(1);
		service = new SocietyEventQueryServiceImpl(context);
	}

	@Test
	public void eventsAreTheSocietysOwn() {
		PageBean events = service.queryDoingList(1);
		assertEquals(2, (int) events.getAllRow());
		SocietyInfoActivity dumplings = (SocietyInfoActivity) events.getList().get(1);
		assertEquals("一起包饺子过冬至，食材社区提供。", service.queryDoingDetail(dumplings.getId()).getContainerList().get(0).value);

		// The same Society object is changed in place, and the next query already finds no events
		// for id 2.
		CommonConstant.SOCIETY_INFO.setId(2);
		assertEquals(0, (int) service.queryDoingList(1).getAllRow());
	}
}
