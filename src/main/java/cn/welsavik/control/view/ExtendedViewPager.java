/*
 * Before turning the page, the pager asks a TouchImageView child whether it can still move
 * horizontally, so a zoomed image is panned first.
 */
package cn.welsavik.control.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 可容纳TouchImageView的ViewPager：图片放大后可左右拖动，拖到边缘后才翻页
 */
public class ExtendedViewPager extends ViewPager {

	public ExtendedViewPager(Context context) {
		super(context);
	}

	public ExtendedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		// dx is the drag delta, so its negation is the scroll direction being asked about.
		if (v instanceof TouchImageView) {
			// 图片还能向该方向拖动时，事件交给图片
			return ((TouchImageView) v).canScrollHorizontallyFroyo(-dx);
		}
		return super.canScroll(v, checkV, dx, x, y);
	}
}
