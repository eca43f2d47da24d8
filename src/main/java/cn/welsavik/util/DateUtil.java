/*
 * Static helpers convert between Date objects and strings, test strings against the current clock,
 * and build Chinese labels for how long ago a time was. Most public methods pick a
 * SimpleDateFormat pattern from a small integer code in a switch and make a new formatter on each
 * call. A code outside the listed cases leaves the formatter null, so the following format or
 * parse call throws NullPointerException. Several methods read their input through ToDateTime with
 * code 1, so they expect text in the "yyyy-MM-dd HH:mm:ss" layout. Only changeDate keeps state
 * across calls: a static Calendar and three formatters that are created on first use and then
 * reused.
 */
package cn.welsavik.util;

import android.annotation.SuppressLint;
import android.text.format.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class DateUtil {
	private static int MILL_MIN = 60 * 1000;
	private static int MILL_HOUR = 60 * MILL_MIN;
	private static int MILL_DAY = 24 * MILL_HOUR;

	/**
	 * Labels for the relative-time text; changeDate appends MIN and HOUR after a number, as in
	 * "5分钟前", and returns JUST_NOW alone.
	 */
	private static String JUST_NOW = "刚刚";
	private static String MIN = "分钟前";
	private static String HOUR = "小时前";
	private static String DAY = "天前";
	private static String MONTH = "月前";
	private static String YEAR = "年前";

	/**
	 * Day-word prefixes that changeDate joins with a space to an "HH:mm" time.
	 */
	private static String YESTER_DAY = "昨天";
	private static String THE_DAY_BEFORE_YESTER_DAY = "前天";
	private static String TODAY = "今天";
	/**
	 * Month-day-time pattern that changeDate uses for times older than the day before yesterday in
	 * the same year.
	 */
	private static String DATE_FORMAT = "M月d日 HH:mm";

	/**
	 * Pattern with year, month and day but no time, used by changeDate when the time is in another
	 * year or roughly a year or more back.
	 */
	private static String YEAR_FORMAT = "y年M月d日";

	// 缓存的日历及格式化对象
	private static Calendar msgCalendar = null;
	/**
	 * Created lazily inside changeDate on first need and kept for later calls; dayFormat holds
	 * "HH:mm".
	 */
	private static SimpleDateFormat dayFormat = null;
	private static SimpleDateFormat dateFormat = null;
	private static SimpleDateFormat yearFormat = null;

	/**
	 * @Title: ToStringTime
	 * @Description: 转换字符串型时间
	 * @param id
	 *            类型：1:"yyyy-MM-dd HH:mm:ss" 2:"yyyy/MM/dd HH:mm:ss" 3:"
	 *            yyyy年MM月dd日HH:mm:ss" 4:"HH:mm" 5:"MM月dd日HH:mm" 6:"yyyy-MM-dd"
	 * @param date
	 * @return String
	 */
	public static String ToStringTime(int id, Date date) {
		@SuppressWarnings("unused")
		Long l = System.currentTimeMillis();
		SimpleDateFormat fmt = null;
		// Codes 1 to 6 select the pattern; "MM", "dd" and "HH" keep leading zeros, so code 4 at
		// five past eight gives "08:05".
		switch (id) {
		case 1:
			fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			break;
		case 2:
			fmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			break;
		case 3:
			fmt = new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss");
			break;
		case 4:
			fmt = new SimpleDateFormat("HH:mm");
			break;
		case 5:
			fmt = new SimpleDateFormat("MM月dd日HH:mm");
			break;
		case 6:
			fmt = new SimpleDateFormat("yyyy-MM-dd");
			break;
		default:
			break;
		}

		return fmt.format(date);
	}

	/**
	 * @Title: ToDateTime
	 * @Description: 字符转换时间
	 * @param time
	 * @param id
	 *            类型：1:"yyyy-MM-dd HH:mm:ss" 2:"yyyy/MM/dd HH:mm:ss" 3:"
	 *            yyyy年MM月dd日HH:mm:ss" 4:"yyyy-MM-dd"
	 * @return Date
	 */
	public static Date ToDateTime(String time, int id) {
		SimpleDateFormat fmt = null;
		// Codes 1 to 3 match ToStringTime, but code 4 here means the date-only pattern, not
		// "HH:mm".
		switch (id) {
		case 1:
			fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			break;
		case 2:
			fmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			break;
		case 3:
			fmt = new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss");
			break;
		case 4:
			fmt = new SimpleDateFormat("yyyy-MM-dd");
			break;
		default:
			break;
		}
		Date date = null;
		// A text that cannot be parsed is logged and null is returned, so a caller that calls
		// getTime on the result gets a NullPointerException.
		try {
			date = fmt.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * @Title: isDateString
	 * @Description: 是否时间字符串
	 * @param str
	 * @return boolean
	 */
	public static boolean isDateString(String str) {
		String formatString = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat dateFormat = new SimpleDateFormat(formatString);
		try {
			// Non-lenient parsing rejects out-of-range fields such as month 13 or minute 61
			// instead of rolling them over. parse(String) may stop after a full match, so trailing
			// characters after the seconds do not make it fail. Any exception, not only
			// ParseException, yields false.
			dateFormat.setLenient(false);
			dateFormat.parse(str);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * @Title: changeTimeFormat
	 * @Description: 改变时间格式
	 * @param time
	 * @param format
	 *            类型：1:"yyyy-MM-dd HH:mm:ss" 2:"yyyy/MM/dd HH:mm:ss" 3:"
	 *            yyyy年MM月dd日 HH:mm:ss" 4:"yyyy-MM-dd"
	 * @return String
	 */
	public static String changeTimeFormat(String time, Integer format) {
		SimpleDateFormat fmt = null;
		switch (format) {
		case 1:
			fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			break;
		case 2:
			fmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			break;
		case 3:
			fmt = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
			break;
		case 4:
			fmt = new SimpleDateFormat("yyyy-MM-dd");
			break;
		default:
			break;
		}
		// The input is always read with code 1, so time must be "yyyy-MM-dd HH:mm:ss" whatever
		// target format is chosen; code 3 here puts a space before the time, unlike ToStringTime.
		String resultTime = fmt.format(DateUtil.ToDateTime(time, 1));
		return resultTime;
	}

	/**
	 * @Title: isTimeInNow
	 * @Description: 判断时间是否在系统时间范围内
	 * @param s
	 * @param e
	 * @return boolean
	 */
	public static boolean isTimeInNow(String s, String e) {
		// If StringUtil.isNull flags either argument, the method returns false without parsing.
		if (!StringUtil.isNull(s) && !StringUtil.isNull(e)) {
			Date d1 = DateUtil.ToDateTime(s, 1);
			Date d2 = DateUtil.ToDateTime(e, 1);
			Date n = new Date();
			// Both bounds are inclusive: the result is true when start <= now <= end in
			// milliseconds.
			if (d1.getTime() <= n.getTime() && d2.getTime() >= n.getTime()) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * 
	 * @Title: judgeAmOrPm1
	 * @Description: 返回AM或者PM，18点之前为AM，18点及之后为PM
	 * @return String
	 */
	public static String judgeAmOrPm1() {
		// The "HH:mm" text has fixed positions: hours in characters 0-1 and minutes in 3-4.
		String d = DateUtil.ToStringTime(4, new Date());
		String h = d.substring(0, 2);
		String m = d.substring(3, 5);
		String info = "";
		int number = 0;
		if ((h.substring(0, 1).equals("0"))) {
			number = Integer.parseInt(h.substring(1, 2)) * 60;
		} else {
			number = Integer.parseInt(h) * 60;
		}
		if (m.substring(0, 1).equals("0")) {
			number = number + Integer.parseInt(m.substring(1, 2));
		} else {
			number = number + Integer.parseInt(m);
		}
		// Minutes since midnight decide the result: 17:59 gives 17*60+59 = 1079, so "AM", while
		// 18:00 gives 1080, so "PM".
		if (number >= 18 * 60) {
			info = "PM";
		} else {
			info = "AM";
		}
		return info;
	}

	/**
	 * 
	 * @Title: GetTimeList
	 * @Description: 获取数量为N的日期，num为正往未来推，为负往过去推，为0只取今天
	 * @param num
	 * @param id
	 *            类型：1:"MM-dd" 2:"MM/dd" 3:"MM月dd日"
	 * @return List<String>
	 */
	public static List<String> GetTimeList(int num, int id) {
		List<String> timeList = new ArrayList<String>();
		Long timestamp = System.currentTimeMillis();
		// One day is a fixed 86,400,000 ms step from the current instant, so each entry keeps
		// today's time of day.
		int time = 60 * 60 * 24 * 1000;
		SimpleDateFormat sdf = null;
		switch (id) {
		case 1:
			sdf = new SimpleDateFormat("MM-dd");
			break;
		case 2:
			sdf = new SimpleDateFormat("MM/dd");
			break;
		case 3:
			sdf = new SimpleDateFormat("MM月dd日");
			break;
		default:
			break;
		}

		String timeStr = "";
		// Today is always the first entry: num = 3 gives today, tomorrow and the day after; num =
		// -3 gives today, yesterday and the day before; 0 gives only today.
		if (num == 0) {
			timeStr = sdf.format(new Date(timestamp));
			timeList.add(timeStr);
		} else if (num > 0) {
			for (int i = 0; i < Math.abs(num); i++) {
				timeStr = sdf.format(new Date(timestamp));
				timeList.add(timeStr);
				timestamp += time;
			}
		} else if (num < 0) {
			for (int i = 0; i < Math.abs(num); i++) {
				timeStr = sdf.format(new Date(timestamp));
				timeList.add(timeStr);
				timestamp -= time;
			}
		}
		return timeList;
	}

	/**
	 * 
	 * @Title: CalculateIntervalDays
	 * @Description: 计算两个时间的时间差天数
	 * @param detailTime
	 *            true表示时间为"yyyy-MM-dd HH:mm:ss"格式，false表示时间不含年份，补上当前年份
	 * @param format
	 *            1:"yyyy-MM-dd" 2:"yyyy/MM/dd" 3:"yyyy年MM月dd日"
	 * @param EndTime
	 *            结束时间
	 * @param StartTime
	 *            开始时间
	 * @return int
	 */
	public static int CalculateIntervalDays(boolean detailTime, int format, String EndTime, String StartTime) {
		Date fromDate = null;
		Date toDate = null;
		int IntervalDays = 0;
		SimpleDateFormat sdf = null;
		switch (format) {
		case 1:
			sdf = new SimpleDateFormat("yyyy-MM-dd");
			break;
		case 2:
			sdf = new SimpleDateFormat("yyyy/MM/dd");
			break;
		case 3:
			sdf = new SimpleDateFormat("yyyy年MM月dd日");
			break;
		default:
			break;

		}
		try {
			Calendar calendar = Calendar.getInstance();
			// With detailTime true the format code plays no part in parsing and both strings go
			// through ToDateTime code 1. Otherwise the current year and the matching separator are
			// put in front of each month-day text.
			if (detailTime) {
				fromDate = DateUtil.ToDateTime(EndTime, 1);
				toDate = DateUtil.ToDateTime(StartTime, 1);
			} else {
				switch (format) {
				case 1:
					fromDate = sdf.parse(calendar.get(Calendar.YEAR) + "-" + EndTime);
					toDate = sdf.parse(calendar.get(Calendar.YEAR) + "-" + StartTime);
					break;
				case 2:
					fromDate = sdf.parse(calendar.get(Calendar.YEAR) + "/" + EndTime);
					toDate = sdf.parse(calendar.get(Calendar.YEAR) + "/" + StartTime);
					break;
				case 3:
					fromDate = sdf.parse(calendar.get(Calendar.YEAR) + "年" + EndTime);
					toDate = sdf.parse(calendar.get(Calendar.YEAR) + "年" + StartTime);
					break;
				default:
					break;
				}

			}
			// fromDate comes from EndTime, so the result is end minus start.
			long from = fromDate.getTime();
			long to = toDate.getTime();
			// Integer division truncates toward zero: an end 3 days and 5 hours after the start
			// gives 3, and 23 hours gives 0.
			IntervalDays = Integer.parseInt(String.valueOf((from - to) / (1000 * 60 * 60 * 24)));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// A start later than the end gives 0, as does a ParseException, since the count is never
		// set.
		if (IntervalDays < 0) {
			IntervalDays = 0;
		}
		return IntervalDays;
	}

	/**
	 * @Title: isToday
	 * @Description: 是否是今天
	 * @param time
	 * @return boolean
	 */
	public static boolean isToday(String time) {
		boolean isToday = false;
		Date nowT = new Date();
		// Only the "yyyy-MM-dd" text of both instants is compared, so any time of day on the
		// current date counts; null gives false.
		if (time != null) {
			Date date = DateUtil.ToDateTime(time, 1);
			String now = DateUtil.ToStringTime(6, nowT);
			String time2 = DateUtil.ToStringTime(6, date);
			if (now.equals(time2)) {
				isToday = true;
			}
		}
		return isToday;
	}

	/**
	 * @Title: compareDate
	 * @Description: 根据时间值比较时间是否过期
	 * @param detailTime
	 *            true表示时间含年份，false表示时间不含年份，补上当前年份
	 * @param startTime
	 *            起时间
	 * @param endTime
	 *            止时间
	 * @param type
	 *            类型：1:"yyyy-MM-dd" 2:"yyyy/MM/dd" 3:"yyyy年MM月dd日"
	 * @return String
	 */
	public static String compareDate(boolean detailTime, String startTime, String endTime, int type) {
		String state = null;
		// Returns the unknown label for blank input, the not-started label when the start is after
		// now, the ended label when the end is before now, and the in-progress label when now lies
		// strictly between. It returns null when now equals either bound or parsing fails.
		if (StringUtil.isNull(startTime) || StringUtil.isNull(endTime)) {
			state = "未知";
		} else {
			if (detailTime) {
				SimpleDateFormat sdf = null;
				switch (type) {
				case 1:
					sdf = new SimpleDateFormat("yyyy-MM-dd");
					break;
				case 2:
					sdf = new SimpleDateFormat("yyyy/MM/dd");
					break;
				case 3:
					sdf = new SimpleDateFormat("yyyy年MM月dd日");
					break;
				default:
					break;

				}
				try {
					// Date-only patterns parse to midnight at the start of the day, so the ended
					// state begins as soon as the end date itself begins.
					long create_starttime = sdf.parse(startTime).getTime();
					long create_endtime = sdf.parse(endTime).getTime();
					Calendar cal_now = Calendar.getInstance();
					long ms_now = cal_now.getTimeInMillis();
					if (create_starttime - ms_now > 0) {
						state = "未开始";
					} else if (create_endtime - ms_now < 0) {
						state = "已结束";
					} else if (create_starttime - ms_now < 0 && create_endtime - ms_now > 0) {
						state = "进行中";
					}
				} catch (Exception e) {
					// This branch catches every Exception, including a NullPointerException from
					// an unknown type code, and leaves state null.
					e.printStackTrace();
				}
			} else {
				Calendar calendar = Calendar.getInstance();
				SimpleDateFormat sdf = null;
				switch (type) {
				case 1:
					sdf = new SimpleDateFormat("yyyy-MM-dd");
					break;
				case 2:
					sdf = new SimpleDateFormat("yyyy/MM/dd");
					break;
				case 3:
					sdf = new SimpleDateFormat("yyyy年MM月dd日");
					break;
				default:
					break;
				}
				try {
					// The year is joined with the separator matching type.
					String sep = type == 1 ? "-" : (type == 2 ? "/" : "年");
					long create_starttime = sdf.parse(calendar.get(Calendar.YEAR) + sep + startTime).getTime();
					long create_endtime = sdf.parse(calendar.get(Calendar.YEAR) + sep + endTime).getTime();
					Calendar cal_now = Calendar.getInstance();
					long ms_now = cal_now.getTimeInMillis();
					if (create_starttime - ms_now > 0) {
						state = "未开始";
					} else if (create_endtime - ms_now < 0) {
						state = "已结束";
					} else if (create_starttime - ms_now < 0 && create_endtime - ms_now > 0) {
						state = "进行中";
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}

		return state;

	}

	/**
	 * Turns a "yyyy-MM-dd HH:mm:ss" time into a prefix for today, yesterday or the day before,
	 * each with a trailing space, or into the month and day otherwise. Returns null when parsing
	 * or splitting fails.
	 */
	public static String parseDate(String date) {
		String s = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			long create_time = sdf.parse(date).getTime(); // 将时间变成毫秒
			Calendar cal_now = Calendar.getInstance(); // 当前日期

			int zs_H = cal_now.get(Calendar.HOUR_OF_DAY); // 今天已经过去的小时
			int zs_M = cal_now.get(Calendar.MINUTE); // 今天已经过去的分钟
			int zs_S = cal_now.get(Calendar.SECOND); // 今天已经过去的秒
			// Milliseconds elapsed since local midnight; at 10:00:00 this is 36,000,000.
			long ms_zj = (zs_H * 3600 + zs_M * 60 + zs_S) * 1000; // 今天一天已经过去的时间（毫秒）

			long ms_now = cal_now.getTimeInMillis();

			// Days are counted back from midnight. At 10:00, a time 11 hours earlier is 39,600,000
			// ms back: not under 36,000,000 but under 36,000,000 + 86,400,000, so it is yesterday.
			// Future times have a negative gap and count as today.
			if (ms_now - create_time < ms_zj) { // 今天
				s = "今天 ";
			} else if (ms_now - create_time < ms_zj + 3600 * 24 * 1000) { // 昨天
				s = "昨天 ";
			} else if (ms_now - create_time < ms_zj + 3600 * 24 * 1000 * 2) { // 前天
				s = "前天 ";
			} else {
				// Month and day are copied from the text as written, so a month field of "03"
				// stays "03".
				String tmpDate = date.split(" ")[0];
				String[] tmpDateStr = tmpDate.split("-");
				StringBuffer ret = new StringBuffer();
				ret.append(tmpDateStr[1]);
				ret.append("月");
				ret.append(tmpDateStr[2]);
				ret.append("日");
				s = ret.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return s;
	}

	/**
	 * Relative label for a "yyyy-MM-dd HH:mm:ss" time: just now, minutes, hours within today, or
	 * the first 16 characters. Returns "" when no case matches and null on any exception.
	 */
	public static String parseDateOther(String date) {
		String s = null;
		try {
			s = "";
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			long create_time = sdf.parse(date).getTime(); // 将时间变成毫秒
			Calendar cal_now = Calendar.getInstance(); // 当前日期

			int zs_H = cal_now.get(Calendar.HOUR_OF_DAY); // 今天已经过去的小时
			int zs_M = cal_now.get(Calendar.MINUTE); // 今天已经过去的分钟
			int zs_S = cal_now.get(Calendar.SECOND); // 今天已经过去的秒
			long ms_zj = (zs_H * 3600 + zs_M * 60 + zs_S) * 1000; // 今天一天已经过去的时间（毫秒）

			long ms_ganggang = 3 * 60 * 1000; // 3分钟
			long ms_fenzhong = 59 * 60 * 1000; // 59分钟

			long ms_now = cal_now.getTimeInMillis();

			// A gap under 3 minutes, including any future time, gives "刚刚"; 45 minutes back gives
			// "45分钟前", with minutes truncated.
			if (ms_now - create_time < ms_ganggang) { // 3分钟之内
				s = "刚刚";
			} else if (ms_now - create_time < ms_fenzhong) { // 59分钟之内
				s = ((ms_now - create_time) / 1000 / 60) + "分钟前";
			} else if (ms_now - create_time > ms_fenzhong && ms_now - create_time < ms_zj) { // 今天之内
				s = ((ms_now - create_time) / 1000 / 60 / 60) + "小时前";
			} else if (date.length() > 18) {

				// Keeps "yyyy-MM-dd HH:mm" and drops the seconds.
				s = date.substring(0, 16);
			}
		} catch (Exception e) {
			e.printStackTrace();
			s = null;
		}

		return s;
	}

	/*
	 * 计算周岁
	 */
	public static int fileAge(int year, int month, int day) {
		Time 				localTime;
		int 				yearNow;
		int 				monthNow;
		int 				dayOfMonthNow;

		// Today's date is read in a fixed GMT+8 zone, not the device zone; Time.month is 0-based,
		// hence the +1 below.
		localTime = new Time("GMT+8");
		localTime.setToNow();
		yearNow = (int)localTime.year;
		monthNow = (int)localTime.month + 1;
		dayOfMonthNow = (int)localTime.monthDay;
		int age = yearNow - year;
		// One year is subtracted when the birthday has not yet come this year; the input month is
		// 1-based. Born in month 5 on day 20, a current date of month 5 day 10 gives yearNow -
		// year - 1, while month 6 keeps the plain difference.
		if (monthNow <= month) {
			if (monthNow == month) {
				if(dayOfMonthNow < day) age--;
			} else {
				age--;
			}
		} 
		return age;
	}

	/*
	 * 计算出星座
	 */
	public static String getSign(String birth){
		// birth must have the month in characters 5-6 and the day in 8-9, as in "yyyy-MM-dd".
		Integer	 				Month = Integer.valueOf(birth.substring(5,7));  
		Integer	 				Day = Integer.valueOf(birth.substring(8,10));
		String 					signarr = "魔羯水瓶双鱼白羊金牛双子巨蟹狮子处女天秤天蝎射手魔羯";
		Integer[] 				arr = {20,19,21,21,21,22,23,23,23,23,22,22};
		// Each name in signarr is two characters, and arr[Month-1] is the day from which the later
		// name applies, so the index is Month*2, or two less before that day. For month 3, day 25,
		// arr[2] = 21, so the index is 6; day 10 gives 4. The first and last names are the same
		// text, so indexes 0 and 24 both resolve.
		Integer 				num = Month*2 - (Day >= arr[Month-1] ? 0 : 2);
		return signarr.substring(num,num+2) + "座";
	}

	/**
	 * 
	 * @Title: changeDate
	 * @Description: 实现刚刚 分钟前 小时前 昨天 前天 ××月日
	 * @param inputDate
	 * @return String
	 */
	public static String changeDate(String inputDate) {
		// Blank input, as judged by StringUtil.isNull, returns null.
		if (StringUtil.isNull(inputDate)) {
			return null;
		}
		long time = 0;
		try {
			// The pattern stops at minutes; a failed parse leaves time at 0, and the rest of the
			// method runs on that instant.
			time = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(inputDate).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long now = System.currentTimeMillis();
		long msg = time;
		Calendar nowCalendar = Calendar.getInstance();
		// The shared Calendar is reused across calls and reset to this call's time just below,
		// before any of the day checks read it.
		if (msgCalendar == null) {
			msgCalendar = Calendar.getInstance();
		}
		msgCalendar.setTimeInMillis(time);
		// calTemp is reduced step by step through seconds, minutes, hours, days and 31-day months,
		// with each step compared before the next division. 90 seconds gives 90, then 1, so
		// "1分钟前". Future times are negative and return "刚刚".
		long calTemp = (now - msg) / 1000;
		if (calTemp < 60) {
			return JUST_NOW;
		}
		calTemp = calTemp / 60;
		if (calTemp < 60) {
			return (calTemp) + MIN;
		}
		// Hours are shown only when the time is also on the same calendar day, so a time 5 hours
		// back that falls on the previous day skips to the day checks.
		calTemp = calTemp / 60;
		// 一天,所谓一天，就是同一天，不会区分24小时
		if (calTemp < 24 && isSameDay(nowCalendar, msgCalendar)) {
			return (calTemp) + HOUR;
		}
		calTemp = calTemp / 24;
		// Under 31 whole days: yesterday and the day before get a word plus "HH:mm"; anything else
		// in this range gets DATE_FORMAT.
		if (calTemp < 31) {
			// 昨天
			if (isYesterDay(nowCalendar, msgCalendar)) {
				if (dayFormat == null) {
					dayFormat = new SimpleDateFormat("HH:mm");
				}
				String result = dayFormat.format(msgCalendar.getTime());
				return YESTER_DAY + " " + result;
			}

			// 前天
			if (isTheDayBeforeYesterDay(nowCalendar, msgCalendar)) {
				if (dayFormat == null) {
					dayFormat = new SimpleDateFormat("HH:mm");
				}
				String result = dayFormat.format(msgCalendar.getTime());
				return THE_DAY_BEFORE_YESTER_DAY + " " + result;
			}
			// x月x日
			if (dateFormat == null) {
				dateFormat = new SimpleDateFormat(DATE_FORMAT);
			}
			String result = dateFormat.format(msgCalendar.getTime());
			return result;

		}
		// Months are counted as 31-day blocks. Fewer than 12 of them within the same calendar year
		// keep DATE_FORMAT; everything else shows year, month and day.
		calTemp = calTemp / 31;
		if (calTemp < 12 && isSameYear(nowCalendar, msgCalendar)) {
			if (dateFormat == null) {
				dateFormat = new SimpleDateFormat(DATE_FORMAT);
			}
			String result = dateFormat.format(msgCalendar.getTime());
			return result;
		} else {
			if (yearFormat == null) {
				yearFormat = new SimpleDateFormat(YEAR_FORMAT);
			}
			String result = yearFormat.format(msgCalendar.getTime());
			return result;
		}

	}

	/**
	 * 
	 * @Title: isSameHalfDay
	 * @Description: 是否在同一个半天，上午/下午
	 * @param now
	 * @param msg
	 * @return boolean
	 */
	@SuppressWarnings("unused")
	private static boolean isSameHalfDay(Calendar now, Calendar msg) {
		int nowHour = now.get(Calendar.HOUR_OF_DAY);
		int msgHOur = msg.get(Calendar.HOUR_OF_DAY);

		return (msgHOur <= 12 & nowHour <= 12) | (msgHOur >= 12 & nowHour >= 12);
	}

	/**
	 * 
	 * @Title: isSameDay
	 * @Description: 是否在同一天
	 * @param now
	 * @param msg
	 * @return boolean
	 */
	private static boolean isSameDay(Calendar now, Calendar msg) {
		// Compares DAY_OF_YEAR only; the year is not checked here.
		int nowDay = now.get(Calendar.DAY_OF_YEAR);
		int msgDay = msg.get(Calendar.DAY_OF_YEAR);

		return nowDay == msgDay;
	}

	/**
	 * 
	 * @Title: isYesterDay
	 * @Description: 是否是昨天
	 * @param now
	 * @param msg
	 * @return boolean
	 */
	private static boolean isYesterDay(Calendar now, Calendar msg) {
		// Tests for a DAY_OF_YEAR difference of exactly 1; isTheDayBeforeYesterDay tests for 2 in
		// the same way.
		int nowDay = now.get(Calendar.DAY_OF_YEAR);
		int msgDay = msg.get(Calendar.DAY_OF_YEAR);
		return (nowDay - msgDay) == 1;
	}

	/**
	 * 
	 * @Title: isTheDayBeforeYesterDay
	 * @Description: 是否是前天
	 * @param now
	 * @param msg
	 * @return boolean
	 */
	private static boolean isTheDayBeforeYesterDay(Calendar now, Calendar msg) {
		int nowDay = now.get(Calendar.DAY_OF_YEAR);
		int msgDay = msg.get(Calendar.DAY_OF_YEAR);
		return (nowDay - msgDay) == 2;
	}

	/**
	 * 
	 * @Title: isSameYear
	 * @Description: 是否在同一年
	 * @param now
	 * @param msg
	 * @return boolean
	 */
	private static boolean isSameYear(Calendar now, Calendar msg) {
		int nowYear = now.get(Calendar.YEAR);
		int msgYear = msg.get(Calendar.YEAR);

		return nowYear == msgYear;
	}

	/**
	 * 
	 * @Title: getNowDate
	 * @Description: 获取当前日期
	 * @return Date
	 */
	public static Date getNowDate() {
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return curDate;
	}

	/**
	 * Turns the date part of text such as "yyyy-MM-dd HH:mm:ss" into year, month and day with
	 * Chinese suffixes, removing one leading zero from each piece; blank input gives "".
	 */
	public static String getDateFromPrecisionTime(String time) {
		String date = "";
		if (StringUtil.isNull(time)) {
			return date;
		}
		String[] arr = time.split(" ")[0].split("-");
		if (arr != null && arr.length > 0) {
			for (int j = 0; j < arr.length; j++) {
				// Only a single leading zero is dropped: "07" becomes "7", and "0" becomes empty.
				// A fourth or later piece gets no suffix.
				if (arr[j].startsWith("0")) {
					date += arr[j].substring(1);
				} else {
					date += arr[j];
				}
				if (j == 0) {
					date += "年";
				} else if (j == 1) {
					date += "月";
				} else if (j == 2) {
					date += "日";
				}
			}
			return date;
		}
		return date;
	}

	/**
	 * Labels date relative to now by comparing year, month and day numbers parsed from the
	 * "yyyy-MM-dd" text of both instants. "HH:mm" is added in every case except the minute, hour
	 * and just-now labels for today.
	 */
	public static String getTime(Date date) {
		StringBuffer lastOperatTime = new StringBuffer("");
		Date nowT = new Date();
		String nowDate1 = new SimpleDateFormat("yyyy-MM-dd").format(nowT);
		String lastOperatDate1 = new SimpleDateFormat("yyyy-MM-dd").format(date);
		String lastOperatDate2 = new SimpleDateFormat("HH:mm").format(date);
		Integer nowYear = Integer.parseInt(nowDate1.split("\\-")[0]);
		Integer nowMouth = Integer.parseInt(nowDate1.split("\\-")[1]);
		Integer nowDay = Integer.parseInt(nowDate1.split("\\-")[2]);
		Integer lastOperatYear = Integer.parseInt(lastOperatDate1.split("\\-")[0]);
		Integer lastOperatMouth = Integer.parseInt(lastOperatDate1.split("\\-")[1]);
		Integer lastOperatDay = Integer.parseInt(lastOperatDate1.split("\\-")[2]);
		// Yesterday and the day before are found by day-of-month difference within the same year
		// and month. A date in the previous month therefore never gets these words, even when it
		// was one day earlier, and goes to the final branch.
		if (nowYear - lastOperatYear == 0 && nowMouth - lastOperatMouth == 0 && nowDay - lastOperatDay == 0) {
			long nowTime = nowT.getTime();
			long lastOperatTime2 = date.getTime();
			// On the same day: under 1 minute gives "刚刚", under 1 hour gives whole minutes, and
			// under 5 hours gives whole hours, so 150 minutes back gives "2小时前". A later time on
			// the same day has a negative gap whose minute quotient is below 1, so it shows "刚刚".
			if ((nowTime - lastOperatTime2) < 60 * 60 * 1000l) {
				if ((nowTime - lastOperatTime2) / (60 * 1000l) < 1) {
					lastOperatTime.append("刚刚");
				} else {
					lastOperatTime.append((nowTime - lastOperatTime2) / (60 * 1000l) + "分钟前");
				}
			} else if ((nowTime - lastOperatTime2) < (5 * 60 * 60 * 1000l)) {
				lastOperatTime.append((nowTime - lastOperatTime2) / (60 * 60 * 1000l) + "小时前");
			} else {
				lastOperatTime.append("今天");
				lastOperatTime.append(" " + lastOperatDate2);
			}
		} else if (nowYear - lastOperatYear == 0 && nowMouth - lastOperatMouth == 0 && nowDay - lastOperatDay == 1) {
			lastOperatTime.append("昨天");
			lastOperatTime.append(" " + lastOperatDate2);
		} else if (nowYear - lastOperatYear == 0 && nowMouth - lastOperatMouth == 0 && nowDay - lastOperatDay == 2) {
			lastOperatTime.append("前天");
			lastOperatTime.append(" " + lastOperatDate2);
		} else {
			// The year is shown only when the date's year is before the current one; otherwise
			// only month and day appear, without leading zeros.
			if ((nowYear - lastOperatYear) > 0) {
				lastOperatTime.append(lastOperatYear + "年");
			}
			lastOperatTime.append(lastOperatMouth + "月" + lastOperatDay + "日");
			lastOperatTime.append(" " + lastOperatDate2);
		}
		return String.valueOf(lastOperatTime);
	}

	/**
	 * Matches days the same way as getTime, but a time on the current date yields only " HH:mm",
	 * with a leading space and no minute or hour label; null input returns null.
	 */
	public static String getCompleteTime(Date date) {
		StringBuffer lastOperatTime = new StringBuffer("");
		if (date == null) {
			return null;
		}
		Date nowT = new Date();
		String nowDate1 = new SimpleDateFormat("yyyy-MM-dd").format(nowT);
		String lastOperatDate1 = new SimpleDateFormat("yyyy-MM-dd").format(date);
		String lastOperatDate2 = new SimpleDateFormat("HH:mm").format(date);
		Integer nowYear = Integer.parseInt(nowDate1.split("\\-")[0]);
		Integer nowMouth = Integer.parseInt(nowDate1.split("\\-")[1]);
		Integer nowDay = Integer.parseInt(nowDate1.split("\\-")[2]);
		Integer lastOperatYear = Integer.parseInt(lastOperatDate1.split("\\-")[0]);
		Integer lastOperatMouth = Integer.parseInt(lastOperatDate1.split("\\-")[1]);
		Integer lastOperatDay = Integer.parseInt(lastOperatDate1.split("\\-")[2]);
		if (nowYear - lastOperatYear == 0 && nowMouth - lastOperatMouth == 0 && nowDay - lastOperatDay == 0) {
			lastOperatTime.append(" " + lastOperatDate2);
		} else if (nowYear - lastOperatYear == 0 && nowMouth - lastOperatMouth == 0 && nowDay - lastOperatDay == 1) {
			lastOperatTime.append("昨天");
			lastOperatTime.append(" " + lastOperatDate2);
		} else if (nowYear - lastOperatYear == 0 && nowMouth - lastOperatMouth == 0 && nowDay - lastOperatDay == 2) {
			lastOperatTime.append("前天");
			lastOperatTime.append(" " + lastOperatDate2);
		} else {
			if ((nowYear - lastOperatYear) > 0) {
				lastOperatTime.append(lastOperatYear + "年");
			}
			lastOperatTime.append(lastOperatMouth + "月" + lastOperatDay + "日");
			lastOperatTime.append(" " + lastOperatDate2);
		}
		return String.valueOf(lastOperatTime);
	}

}
