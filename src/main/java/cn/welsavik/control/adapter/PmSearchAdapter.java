/*
 * Flattens friend, neighbor and private-letter search results into one list of rows, where each
 * non-empty group is a header string followed by one Search per entry. setData rebuilds the rows
 * and stores the keyword; updateAdapter does the same and then notifies the list. getView inflates
 * a single layout for both row kinds and shows either the header text or the result content. For
 * results it colors every keyword occurrence in the name and content red and queues the photo
 * download.
 */
package cn.welsavik.control.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.pojo.Member;
import cn.welsavik.pojo.PrivateLetter;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.StringUtil;
import cn.welsavik.zan_society.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友、邻居、私信的搜索结果适配器：按“好友”“邻居”“私信”分组，组标题行的getItem为null，关键字高亮
 */
public class PmSearchAdapter extends BaseAdapter {

	/** 搜索结果类型：0 好友，1 邻居，2 私信 */
	public static final int SEARCH_FRIEND = 0;
	/**
	 * These values double as indexes into HEADERS, so their order must match it.
	 */
	public static final int SEARCH_NEIGHBOR = 1;
	public static final int SEARCH_LETTER = 2;
	private static final String[] HEADERS = { "好友", "邻居", "私信" };

	private Context context;
	private LayoutInflater inflater;
	private String keyWord;
	/** 各行：组标题为String，结果为Search */
	private List<Object> rows = new ArrayList<Object>();

	public PmSearchAdapter(Context context, String keyWord, List<Member> friendList,
			List<Member> neighborList, List<PrivateLetter> letterList) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		setData(keyWord, friendList, neighborList, letterList);
	}

	/**
	 * 用新的关键字和结果更新列表
	 */
	public void updateAdapter(String keyWord, List<Member> friendList, List<Member> neighborList,
			List<PrivateLetter> letterList) {
		setData(keyWord, friendList, neighborList, letterList);
		notifyDataSetChanged();
	}

	private void setData(String keyWord, List<Member> friendList, List<Member> neighborList,
			List<PrivateLetter> letterList) {
		this.keyWord = keyWord;
		// Rows are rebuilt from scratch in the fixed order friends, neighbors, letters. For
		// example, 2 friends, no neighbors and 1 letter give "好友", result, result, "私信", result,
		// for a count of 5.
		rows.clear();
		addMembers(SEARCH_FRIEND, friendList);
		addMembers(SEARCH_NEIGHBOR, neighborList);
		// Letter rows take the sender's id, nickname and photo, and use the letter text as their
		// content.
		if (letterList != null && letterList.size() > 0) {
			rows.add(HEADERS[SEARCH_LETTER]);
			for (PrivateLetter letter : letterList) {
				rows.add(new Search(SEARCH_LETTER, letter.getSenderId(), letter.getSenderNickName(),
						letter.getLetterContent(), letter.getSenderPhoto()));
			}
		}
	}

	private void addMembers(int type, List<Member> list) {
		// A null or empty list adds nothing, not even its header.
		if (list == null || list.size() == 0) {
			return;
		}
		rows.add(HEADERS[type]);
		for (Member member : list) {
			// Falls back to the user name when StringUtil.isNull rejects the nickname.
			String name = StringUtil.isNull(member.getNickName()) ? member.getUserName() : member.getNickName();
			rows.add(new Search(type, member.getMemId(), name, member.getSignature(), member.getMemberPhoto()));
		}
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	/**
	 * @return 搜索结果；组标题行为null
	 */
	@Override
	public Object getItem(int position) {
		Object row = rows.get(position);
		// Header rows return null, so click handlers must check the item before casting it to
		// Search.
		return row instanceof Search ? row : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view may have shown either row kind, so both branches set the visibility of
		// the header and of the content area every time.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_pm_search_item, parent, false);
		}
		TextView headerTv = (TextView) convertView.findViewById(R.id.adapter_pm_search_header_tv);
		View contentLl = convertView.findViewById(R.id.adapter_pm_search_content_ll);
		Object row = rows.get(position);
		if (row instanceof String) {
			headerTv.setVisibility(View.VISIBLE);
			headerTv.setText((String) row);
			contentLl.setVisibility(View.GONE);
			return convertView;
		}
		headerTv.setVisibility(View.GONE);
		contentLl.setVisibility(View.VISIBLE);
		Search search = (Search) row;
		TextView nameTv = (TextView) convertView.findViewById(R.id.adapter_pm_search_name_tv);
		TextView signTv = (TextView) convertView.findViewById(R.id.adapter_pm_search_sign_tv);
		ImageView photoIv = (ImageView) convertView.findViewById(R.id.adapter_pm_search_photo_iv);
		nameTv.setText(highlight(search.getNickName()));
		signTv.setText(highlight(search.getContent()));
		// 头像
		String url = ActivityUtil.changeImageUrl(context, context.getClass(),
				search.getPhoto() == null ? "" : search.getPhoto());
		// The image is reset to the default photo and queued only when the view's tag differs from
		// url + ",true"; otherwise the recycled view keeps its current image.
		String tag = url + ",true";
		if (!tag.equals(String.valueOf(photoIv.getTag()))) {
			photoIv.setImageResource(R.drawable.member_photo);
			CommonConstant.downloadImage.addTask(url, photoIv);
		}
		// Runs for every result row, keyed by the calling context's class name.
		CommonConstant.downloadImage.doTask(context.getClass().getName());
		return convertView;
	}

	/**
	 * 把文字中的关键字标成红色
	 */
	private CharSequence highlight(String text) {
		if (text == null) {
			return "";
		}
		SpannableString span = new SpannableString(text);
		// Matching is case-sensitive and non-overlapping, and the search resumes after each match.
		// "aaa" with keyword "aa" marks only the first two characters. An empty or null keyword
		// leaves the text plain.
		if (!TextUtils.isEmpty(keyWord)) {
			int start = text.indexOf(keyWord);
			while (start >= 0) {
				span.setSpan(new ForegroundColorSpan(Color.RED), start, start + keyWord.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				start = text.indexOf(keyWord, start + keyWord.length());
			}
		}
		return span;
	}

	/**
	 * 一条搜索结果
	 */
	public static class Search {
		/** 0 好友，1 邻居，2 私信 */
		private int searchType;
		private Integer id;
		private String nickName;
		/** 签名或私信内容 */
		private String content;
		private String photo;

		public Search(int searchType, Integer id, String nickName, String content, String photo) {
			this.searchType = searchType;
			this.id = id;
			this.nickName = nickName;
			this.content = content;
			this.photo = photo;
		}

		public int getSearchType() {
			return searchType;
		}

		public Integer getId() {
			return id;
		}

		public String getNickName() {
			return nickName;
		}

		public String getContent() {
			return content;
		}

		public String getPhoto() {
			return photo;
		}
	}
}
