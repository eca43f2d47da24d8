/*
 * GridView that measures its height to include every row, so it can sit inside a scrolling parent
 * and show all cells without scrolling itself.
 */
package cn.welsavik.control.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 按全部内容高度测量的GridView，用于嵌套在ScrollView或ListView中显示全部格子
 */
public class MeasuredGridView extends GridView {

	public MeasuredGridView(Context context) {
		super(context);
	}

	public MeasuredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MeasuredGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度不受父布局限制，展开全部格子
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// MeasureSpec keeps the mode in the top two bits, so the size is shifted right by two.
		// AT_MOST with this huge bound makes GridView sum the height of all rows.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
