/*
 * Supplies the cells of one page of the emoji grid. Each cell's image comes from the ChatEmoji id,
 * used directly as a drawable resource id.
 */
package cn.welsavik.control.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.welsavik.pojo.ChatEmoji;
import cn.welsavik.util.ActivityUtil;

import java.util.List;

/**
 * 一页表情的适配器：每格显示一个表情图片，id为0的格子为空
 */
public class FaceAdapter extends BaseAdapter {

	private List<ChatEmoji> data;
	private Context context;

	public FaceAdapter(Context context, List<ChatEmoji> list) {
		this.context = context;
		this.data = list;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView faceIv;
		if (convertView == null) {
			faceIv = new ImageView(context);
			// New cells are 32 dp square with 4 dp padding, converted to pixels; recycled cells
			// keep these settings.
			int size = ActivityUtil.dip2px(context, 32);
			faceIv.setLayoutParams(new AbsListView.LayoutParams(size, size));
			int padding = ActivityUtil.dip2px(context, 4);
			faceIv.setPadding(padding, padding, padding, padding);
		} else {
			faceIv = (ImageView) convertView;
		}
		ChatEmoji emoji = data.get(position);
		// Id 0 marks an empty cell; its image is cleared so a recycled cell does not show its
		// previous emoji.
		if (emoji.getId() == 0) {
			faceIv.setImageDrawable(null);
		} else {
			faceIv.setImageResource(emoji.getId());
		}
		return faceIv;
	}
}
