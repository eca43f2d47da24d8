/*
 * Orders members by their signFirst text for an A–Z list, reading null as empty and placing any
 * "#" entry after all others.
 */
package cn.welsavik.util;

import cn.welsavik.pojo.Member;

import java.util.Comparator;

/**
 * 按首字母A-Z排序，"#"组排在最后
 */
public class PinyinComparator implements Comparator<Member> {
	@Override
	public int compare(Member o1, Member o2) {
		String s1 = o1.getSignFirst() == null ? "" : o1.getSignFirst();
		String s2 = o2.getSignFirst() == null ? "" : o2.getSignFirst();
		if ("#".equals(s1) || "#".equals(s2)) {
			// When one side is "#": both "#" gives 0, o1 "#" gives 1 so it sorts later, otherwise
			// -1; ("#", "B") gives 1.
			return "#".equals(s1) ? ("#".equals(s2) ? 0 : 1) : -1;
		}
		return s1.compareTo(s2);
	}
}
