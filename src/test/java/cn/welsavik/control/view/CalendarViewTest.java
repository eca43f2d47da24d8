package cn.welsavik.control.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

import cn.welsavik.ServerTest;

/** The sign-in calendar's grid: this month's days sit under their weekdays, and the activity's days are marked. */
public class CalendarViewTest extends ServerTest {

	@Test
	public void daysSitUnderTheirWeekdaysAndTheActivityDaysAreMarked() {
		CalendarView calendarView = new CalendarView(context);
		Calendar first = Calendar.getInstance();
		first.set(Calendar.DAY_OF_MONTH, 1);
		int firstCell = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int days = first.getActualMaximum(Calendar.DAY_OF_MONTH);

		assertEquals(1, calendarView.getDayAtCell(firstCell));
		assertEquals(days, calendarView.getDayAtCell(firstCell + days - 1));
		assertEquals(0, calendarView.getDayAtCell(firstCell + days));
		assertEquals((firstCell + days + 6) / 7, calendarView.getWeekRows());

		// An activity from the 2nd to the 3rd of this month, shown only with showType false
		Calendar start = (Calendar) first.clone();
		start.set(Calendar.DAY_OF_MONTH, 2);
		start.set(Calendar.HOUR_OF_DAY, 10);
		Calendar end = (Calendar) first.clone();
		end.set(Calendar.DAY_OF_MONTH, 3);
		end.set(Calendar.HOUR_OF_DAY, 8);
		calendarView.setActivityStartDate(start.getTime());
		calendarView.setActivityEndDate(end.getTime());
		calendarView.setShowType(false);
		assertFalse(calendarView.isActivityDay(1));
		assertTrue(calendarView.isActivityDay(2));
		assertTrue(calendarView.isActivityDay(3));
		assertFalse(calendarView.isActivityDay(4));
		calendarView.setShowType(true);
		assertFalse(calendarView.isActivityDay(2));
	}
}
