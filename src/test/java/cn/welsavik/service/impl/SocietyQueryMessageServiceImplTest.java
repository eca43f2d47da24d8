package cn.welsavik.service.impl;

import static org.junit.Assert.assertEquals;

import cn.welsavik.ServerTest;
import cn.welsavik.pojo.Convenient;
import cn.welsavik.pojo.PageBean;

import org.junit.Test;

/** Convenience people of a sort in the city, and only those near by when a place is chosen. */
public class SocietyQueryMessageServiceImplTest extends ServerTest {

	@Test
	public void repairersOfTheCityAndNearBy() {
		SocietyQueryMessageServiceImpl service = new SocietyQueryMessageServiceImpl(context);
		int repair = new SocietyIndexQueryServiceImpl().queryOtherConvenienceSort(context, "no").get(0).getId();
		PageBean city = service.queryConvenienceList(1, repair, null, "1");
		assertEquals(1, (int) city.getAllRow());
		assertEquals("快修家电", ((Convenient) city.getList().get(0)).getTitle());
		assertEquals(1, (int) service.queryConvenienceList(1, repair, null, "2").getAllRow());

		context.getSharedPreferences("switch_title", 0).edit().putString("switch_lat", "22.4871").putString("switch_lng", "113.9190").commit();
		assertEquals(0, (int) service.queryConvenienceList(1, repair, "300", "1").getAllRow());
		assertEquals(1, (int) service.queryConvenienceList(1, repair, "1000", "1").getAllRow());
	}
}
