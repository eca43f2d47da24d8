/*
 * Square image view: it measures as usual, then forces its height to the measured width, with
 * CENTER_CROP filling the square. Drawing errors are absorbed by RecycleImageView.
 */
package cn.welsavik.control.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 高度与宽度相等的正方形图片（双图并排时每格等高）
 */
public class ExactlyImageView extends RecycleImageView {

	public ExactlyImageView(Context context) {
		super(context);
		setScaleType(ScaleType.CENTER_CROP);
	}

	public ExactlyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER_CROP);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		// Width wins, so a 120 px wide cell is 120 px high regardless of the height spec.
		setMeasuredDimension(width, width);
	}
}
