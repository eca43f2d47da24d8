/*
 * Adapter that lists members grouped under letter headers, working out each row's section from the
 * first character of the member's sort key. getView asks getSectionForPosition for the row's
 * section and then getPositionForSection for the first row in that section; the header shows only
 * when the two positions agree. For each header to appear once per group, the list must already be
 * ordered by that key. Avatars go through the shared download queue in CommonConstant, and the
 * list reference can be swapped later through updateListView.
 */
package cn.welsavik.control.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * @description:排序接口适配器
 */
public class FragementSortAdapter extends BaseAdapter implements SectionIndexer{
	
	/**
	 * Backing list shared by reference with the caller; getCount and getItem read it directly, so
	 * it must not be null once the list view asks for rows.
	 */
	private List<Member> adapterlist = null;
	private Context mContext;
	private Drawable iconFriend;
	private int mIconsFriend;
	
	private LayoutInflater layoutInflater;
	
	public FragementSortAdapter(Context mContext, List<Member> list) {
		super();
		this.mContext = mContext;
		this.adapterlist = list;
		layoutInflater  =  LayoutInflater.from(mContext);
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 */
	public void updateListView(List<Member> list){
		// Swaps in the new list without copying it; notifyDataSetChanged makes the list view
		// rebind every visible row.
		this.adapterlist = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return adapterlist.size();
	}

	@Override
	public Object getItem(int position) {
		return adapterlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the member id rather than the position, so the id stays with the member when the
		// list is reordered.
		return adapterlist.get(position).getMemId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();//避免每次创建都要重新加载布局
			convertView =  layoutInflater.inflate(R.layout.fragement_adapter_sort_listview, parent, false);
			viewHolder.tvName = (TextView)convertView.findViewById(R.id.fragement_sort_name);
			viewHolder.tvLetter = (TextView)convertView.findViewById(R.id.fragement_catalog_tv);
			viewHolder.tvLetterLl = (LinearLayout)convertView.findViewById(R.id.fragement_catalog_ll);
			viewHolder.headImg = (ImageView)convertView.findViewById(R.id.fragement_member_friend_list_img);
			viewHolder.singure = (TextView)convertView.findViewById(R.id.fragement_sort_singature);
			viewHolder.privateLetter = (TextView)convertView.findViewById(R.id.fragement_member_friend_letter);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		final Member mMember = adapterlist.get(position);
		// The section is a char code, so rows whose keys start with "a" and "A" both fall in
		// section 65.
		int section = getSectionForPosition(position);
		// Example with keys "a", "A", "b": the sections are 65, 65 and 66, and
		// getPositionForSection(65) returns 0. Row 0 shows a header with text "a", row 1 hides it
		// and row 2 shows "b". The header text is the raw sort key, not the upper-cased character.
		if(position == getPositionForSection(section)){
			viewHolder.tvLetterLl.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(mMember.getSignFirst());
		}else{
			viewHolder.tvLetterLl.setVisibility(View.GONE);
		}
		
		String url = ActivityUtil.changeImageUrl(mContext, mContext.getClass(), mMember.getMemberPhoto());
		// The avatar is reloaded only when the image view's tag, read as a string, differs from
		// url plus ",true". This adapter never sets that tag itself, so the skip depends on the
		// value stored on the view by the download queue.
		String tag = url + ",true";
		// tag与当前图片地址不一致时才重新加载
		if (!tag.equals(viewHolder.headImg.getTag()+"")) {
			// 把默认图片显示出
			viewHolder.headImg.setImageResource(R.drawable.member_photo);
			CommonConstant.downloadImage.addTask(url, viewHolder.headImg);
		}
		// 开始执行下载任务
		CommonConstant.downloadImage.doTask(mContext.getClass().getName());
		
		// Falls back to the user name when the nickname is empty.
		if(!StringUtil.isNull(mMember.getNickName())){
			viewHolder.tvName.setText(mMember.getNickName());
		}else{
			viewHolder.tvName.setText(mMember.getUserName());
		}
		
		if(!StringUtil.isNull(mMember.getSignature())){
			viewHolder.singure.setVisibility(View.VISIBLE);
			viewHolder.singure.setText(mMember.getSignature());
		}else{
			viewHolder.singure.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	
	/**
	 * Caches the row's child views in the row's tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	class ViewHolder{
		private TextView tvName;
		private TextView tvLetter;
		private LinearLayout tvLetterLl;
		private ImageView headImg;
		private TextView singure;
		private TextView privateLetter;
	}
	
	@Override
	public int getSectionForPosition(int position) {
		// The section is the upper-cased first char of getSignFirst, so every member
		// needs a non-empty sort key or this throws.
		return adapterlist.get(position).getSignFirst().toUpperCase(Locale.US).charAt(0);
	}

	@Override
	public int getPositionForSection(int section) {
		// Linear scan from the top. getView calls this for every row, so binding costs grows with
		// list length.
		for(int i=0; i< getCount(); i++){
			String sortStr = adapterlist.get(i).getSignFirst();
			char firstChar = sortStr.toUpperCase(Locale.US).charAt(0);
			if(firstChar == section){
				return i;
			}
		}
		// No row matches, so the caller's position comparison fails and the header stays hidden.
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
