/*
 * Renders the chat home's friend list and lets Sidebar jump through it. getView shows a letter
 * header on the first row of each group, picks the best display name and queues the avatar
 * download. getPositionForSection and getSectionForPosition map between rows and the upper-cased
 * first character of signFirst. The grouping depends on the list already being sorted by
 * signFirst.
 */
package cn.welsavik.control.activity.talkmian;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.pojo.Member;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.zan_society.R;

import java.util.List;
import java.util.Locale;

/**
 * 聊天主页好友列表的适配器：按首字母分组显示好友头像与名称（备注名优先），首字母相同的第一行显示字母标题。
 * 
 */
public class ContactAdapter extends ArrayAdapter<Member> implements SectionIndexer {

	private final LayoutInflater layoutInflater;
	/**
	 * The layout id given by the caller, inflated for each new row.
	 */
	private final int res;

	public ContactAdapter(Context context, int resource, List<Member> objects) {
		super(context, resource, objects);
		this.res = resource;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(res, parent, false);
		}
		TextView header = (TextView) convertView.findViewById(R.id.header);
		ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
		TextView nameTextview = (TextView) convertView.findViewById(R.id.tv_name);

		Member member = getItem(position);
		// 首字母分组标题
		String signFirst = member.getSignFirst();
		// The header shows when the letter differs from the row above; for rows A, A, B, headers
		// appear on rows 0 and 2 only. Rows with an empty letter never get a header.
		if (!StringUtil.isNull(signFirst)
				&& (position == 0 || !signFirst.equals(getItem(position - 1).getSignFirst()))) {
			header.setVisibility(View.VISIBLE);
			header.setText(signFirst);
		} else {
			header.setVisibility(View.GONE);
		}

		// 显示名称：备注名、昵称、会员名
		if (!StringUtil.isNull(member.getRemarkName())) {
			nameTextview.setText(member.getRemarkName());
		} else if (!StringUtil.isNull(member.getNickName())) {
			nameTextview.setText(member.getNickName());
		} else {
			nameTextview.setText(member.getUserName());
		}

		// 会员头像
		String imgUrl = member.getMemberPhoto() != null ? member.getMemberPhoto() : "";
		String url = ActivityUtil.changeImageUrl(getContext(), getContext().getClass(), imgUrl);
		// The placeholder is set first so a recycled row does not keep another friend's picture.
		avatar.setImageResource(R.drawable.member_photo);
		CommonConstant.downloadImage.addTask(url, avatar);
		CommonConstant.downloadImage.doTask(getContext().getClass().getName());
		return convertView;
	}

	/**
	 * 字母section第一次出现的位置，没有时返回-1
	 */
	@Override
	public int getPositionForSection(int section) {
		// Linear scan for the first match. The section is a character code, so 'B' arrives as 66
		// and matches a signFirst of "b" or "B".
		for (int i = 0; i < getCount(); i++) {
			String signFirst = getItem(i).getSignFirst();
			if (!StringUtil.isNull(signFirst)
					&& signFirst.toUpperCase(Locale.US).charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		String signFirst = getItem(position).getSignFirst();
		// Returns the character code, for example 65 for "a", or -1 when the row has no letter.
		return StringUtil.isNull(signFirst) ? -1 : signFirst.toUpperCase(Locale.US).charAt(0);
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
