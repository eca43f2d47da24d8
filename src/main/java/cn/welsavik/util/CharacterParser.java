/*
 * Turns Chinese text into toneless lower-case pinyin through pinyin4j, using one shared instance
 * whose output format is set once in the constructor.
 */
package cn.welsavik.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

/**
 * 汉字转拼音
 */
public class CharacterParser {
	private static CharacterParser instance = new CharacterParser();
	private HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	public static CharacterParser getInstance() {
		return instance;
	}

	/** Spells each Chinese character in lower-case pinyin; other characters stay as they are. */
	public String getSelling(String chs) {
		StringBuilder sb = new StringBuilder();
		// chs must not be null. Each character maps to its first reading, so a character with
		// several readings always takes the first one.
		for (char c : chs.toCharArray()) {
			String[] pinyin = null;
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// pinyin4j returns null for a non-Chinese character, and a failed conversion leaves
			// pinyin null as well, so both keep the original character; "中A" gives "zhongA".
			sb.append(pinyin != null && pinyin.length > 0 ? pinyin[0] : String.valueOf(c));
		}
		return sb.toString();
	}
}
