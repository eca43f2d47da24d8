/*
 * ListView that measures its height to include every row, for use inside a ScrollView, where it
 * shows all rows and never scrolls itself.
 */
package cn.welsavik.control.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 按全部内容高度测量的ListView，用于嵌套在ScrollView中显示全部行
 */
public class MeasuredListView extends ListView {

	public MeasuredListView(Context context) {
		super(context);
	}

	public MeasuredListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MeasuredListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度不受父布局限制，展开全部行
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// MeasureSpec packs the mode into the two top bits, so the largest usable size is
		// Integer.MAX_VALUE >> 2. AT_MOST then makes ListView measure every row.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
