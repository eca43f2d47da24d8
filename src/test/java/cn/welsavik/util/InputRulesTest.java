package cn.welsavik.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The input rules that log-in, register, password and search screens decide by. */
@RunWith(RobolectricTestRunner.class)
public class InputRulesTest {

	@Test
	public void phoneNumbers() {
		assertTrue(FileUtil.checkPhoneNum("13812345678"));
		assertTrue(StringUtil.isMobileNum("19912345678"));
		assertFalse(FileUtil.checkPhoneNum("1381234567"));
		assertFalse(FileUtil.checkPhoneNum("23812345678"));
		assertFalse(StringUtil.isMobileNum("1381234567a"));
		assertFalse(StringUtil.isMobileNum(null));
		assertTrue(StringUtil.isPhoneNum("021-12345678"));
		assertFalse(StringUtil.isPhoneNum("12345678"));
	}

	@Test
	public void passwordsGiveTwoWhenMalformedOneWhenAllDigitsElseThree() {
		assertEquals(3, FileUtil.checkPassword("abc123"));
		assertEquals(3, FileUtil.checkPassword("a@#$%&*?1"));
		assertEquals(1, FileUtil.checkPassword("123456"));
		assertEquals(2, FileUtil.checkPassword("ab12"));
		assertEquals(2, FileUtil.checkPassword("abcdefghij123456"));
		assertEquals(2, FileUtil.checkPassword("abc 123"));
		assertEquals(2, FileUtil.checkPassword(""));
		assertEquals(2, FileUtil.checkPassword(null));
	}

	@Test
	public void userNames() {
		assertTrue(FileUtil.checkUserName("m_13812345678"));
		assertTrue(FileUtil.checkUserName("张三"));
		assertFalse(FileUtil.checkUserName("a"));
		assertFalse(FileUtil.checkUserName("a b"));
		assertTrue(FileUtil.checkRegistUserName("tom_01"));
		assertFalse(FileUtil.checkRegistUserName("1tom01"));
		assertFalse(FileUtil.checkRegistUserName("tom"));
		assertTrue(StringUtil.isEmail("tom@example.com"));
		assertFalse(StringUtil.isEmail("tom@example"));
	}

	@Test
	public void emptyTextIncludesTheWordNull() {
		assertTrue(StringUtil.isNull(null));
		assertTrue(StringUtil.isNull("  "));
		assertTrue(StringUtil.isNull(String.valueOf((Object) null)));
		assertFalse(StringUtil.isNull("0"));
	}

	@Test
	public void shopHoursDecideWhetherAnOrderIsTaken() {
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		String later = String.format("%02d:00-%02d:00", (hour + 2) % 24, (hour + 3) % 24);
		String now = String.format("%02d:00-%02d:59", hour, hour);
		assertTrue(StringUtil.isTimeOut("00:00-23:59"));
		assertTrue(StringUtil.isTimeOut(now));
		assertFalse(StringUtil.isTimeOut(later));
		assertTrue(StringUtil.isTimeOut(later + "," + now));
		// A range past midnight: from one hour ago until one hour before that, i.e. all but two hours.
		assertTrue(StringUtil.isTimeOut(String.format("%02d:00-%02d:00", (hour + 23) % 24, (hour + 22) % 24)));
		assertFalse(StringUtil.isTimeOut("全天"));
		assertFalse(StringUtil.isTimeOut(null));
	}
}
