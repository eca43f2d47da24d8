/*
 * Checks SocietyQueryMessageServiceImpl's convenience list for the repair sort once a place is
 * chosen in the switch_title preferences. The distance string caps how far away the listed people
 * may be.
 */
package cn.welsavik.service.impl;

import static org.junit.Assert.assertEquals;

import cn.welsavik.ServerTest;

import org.junit.Test;

/** Convenience people: with a place chosen, only those within the distance asked. */
public class SocietyQueryMessageServiceImplTest extends ServerTest {

	@Test
	public void repairersNearTheChosenPlace() {
		SocietyQueryMessageServiceImpl service = new SocietyQueryMessageServiceImpl(context);
		int repair = new SocietyIndexQueryServiceImpl().queryOtherConvenienceSort(context, "no").get(0).getId();
		context.getSharedPreferences("switch_title", 0).edit().putString("switch_lat", "22.4871").putString("switch_lng", "113.9190").commit();
		// The one repairer lies beyond 300 m but within 1000 m of 22.4871, 113.9190, so the count
		// goes from 0 to 1.
		assertEquals(0, (int) service.queryConvenienceList(1, repair, "300", "1").getAllRow());
		assertEquals(1, (int) service.queryConvenienceList(1, repair, "1000", "1").getAllRow());
	}
}
