/*
 * Static text helpers: emptiness checks, price formatting, format checks by regular expression,
 * detection of letters, digits, Chinese and emoji, opening-hours checks, full-width to half-width
 * conversion and a simple text–HTML round trip. isNull is also used by the other utilities to
 * treat blank and "null" text as missing.
 */
package cn.welsavik.util;

import android.content.Context;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * Null, blank text and the text "null" (what String.valueOf gives for null) all count as
	 * empty.
	 */
	public static boolean isNull(String str) {
		return str == null || str.trim().length() == 0 || "null".equals(str.trim());
	}

	/** 价格保留两位小数，如 12.5 得 "12.50" */
	public static String formatPrice(Double price) {
		// A null price formats as "0.00"; rounding follows DecimalFormat's default half-even mode.
		return new DecimalFormat("0.00").format(price == null ? 0 : price);
	}

	/** 语音识别文本去掉标点与空白 */
	public static String getResult(String text) {
		// Removes every Unicode punctuation mark and whitespace character: "你好， 世界。" gives "你好世界".
		return text == null ? null : text.replaceAll("[\\p{P}\\s]", "");
	}

	/** 11位手机号 */
	public static boolean isMobileNum(String str) {
		// Must match the whole string: a 1, a second digit from 3 to 9, then nine more digits, 11
		// in all.
		return str != null && str.matches("1[3-9]\\d{9}");
	}

	/** 固定电话，如 021-12345678、01012345678 */
	public static boolean isPhoneNum(String str) {
		// An area code of 0 plus two or three digits, an optional hyphen, then a seven- or
		// eight-digit number; extensions are not accepted.
		return str != null && str.matches("0\\d{2,3}-?\\d{7,8}");
	}

	public static boolean isEmail(String str) {
		return str != null && str.matches("[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");
	}

	public static boolean isContainsLetter(String str) {
		return str != null && Pattern.compile("[A-Za-z]").matcher(str).find();
	}

	public static boolean isContainsNum(String str) {
		return str != null && Pattern.compile("\\d").matcher(str).find();
	}

	public static boolean isContainChinese(String str) {
		return str != null && Pattern.compile("[\u4e00-\u9fa5]").matcher(str).find();
	}

	/** 是否含表情符（辅助平面字符或杂项符号） */
	public static boolean checkEmoji(String str) {
		if (str == null) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// Any surrogate char belongs to a supplementary-plane character, where most emoji lie;
			// 0x2600–0x27BF covers the Miscellaneous Symbols and Dingbats blocks.
			if (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether now lies in the hours given, e.g. "08:00-22:00"; several ranges may be separated by
	 * "," or ";", and a range may end after midnight ("22:00-02:00"). Text without a range is
	 * not in hours.
	 */
	public static boolean isTimeOut(String time) {
		if (isNull(time)) {
			return false;
		}
		Calendar now = Calendar.getInstance();
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		// Accepts an ASCII or full-width colon and "-", "~", "～", "—" or "至" between the times,
		// with one or two hour digits.
		Matcher m = Pattern.compile("(\\d{1,2})[:：](\\d{2})\\s*[-~～—至]\\s*(\\d{1,2})[:：](\\d{2})").matcher(time);
		while (m.find()) {
			int start = Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2));
			int end = Integer.parseInt(m.group(3)) * 60 + Integer.parseInt(m.group(4));
			// Both ends are inclusive. Example: "22:00-02:00" gives start 1320 and end 120; at
			// 01:00, minute 60 is at most 120, so it is in hours.
			boolean in = start <= end ? minute >= start && minute <= end : minute >= start || minute <= end;
			if (in) {
				return true;
			}
		}
		return false;
	}

	/** 去掉数组中每项两端的空白 */
	public static void removeBlankStringInArr(String[] arr) {
		if (arr == null) {
			return;
		}
		for (int i = 0; i < arr.length; i++) {
			if (arr[i] != null) {
				arr[i] = arr[i].trim();
			}
		}
	}

	/** 全角转半角 */
	public static String ToDBC(String input) {
		if (input == null) {
			return null;
		}
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}

	/** 文本转为html：转义并保留换行与空格 */
	public static String string2Html(Context context, String str) {
		if (str == null) {
			return null;
		}
		// "&" is escaped first so the entities added afterwards are not escaped again, and "\r\n"
		// is replaced before "\n" so a CRLF gives one <br/>.
		return str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace(" ", "&nbsp;").replace("\r\n", "<br/>")
				.replace("\n", "<br/>");
	}

	/** html转为文本 */
	public static String replaceHtml(String html) {
		if (html == null) {
			return null;
		}
		// <br> tags become newlines before all other tags are stripped, and "&amp;" is decoded
		// last so that "&amp;lt;" gives "&lt;" rather than "<".
		return html.replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("<[^>]*>", "")
				.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
				.replace("&quot;", "\"").replace("&amp;", "&");
	}
}
