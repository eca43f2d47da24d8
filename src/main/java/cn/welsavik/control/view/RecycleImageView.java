/*
 * ImageView that skips a frame instead of crashing when its drawable cannot be drawn; subclasses
 * inherit this behavior.
 */
package cn.welsavik.control.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 图片位图被回收后仍可安全绘制的ImageView（列表复用时位图可能已被回收）
 */
public class RecycleImageView extends ImageView {

	public RecycleImageView(Context context) {
		super(context);
	}

	public RecycleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecycleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			// Any RuntimeException from ImageView's drawing, such as one from a recycled bitmap,
			// leaves this frame blank; the next invalidate tries again.
			super.onDraw(canvas);
		} catch (RuntimeException e) {
			// 位图已回收（Canvas: trying to use a recycled bitmap），本次不绘制
		}
	}
}
