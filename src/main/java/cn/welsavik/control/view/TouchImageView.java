package cn.welsavik.control.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * 可双指缩放、拖动、双击放大/还原的图片视图（用于大图浏览）
 */
public class TouchImageView extends ImageView {

	// 最小、最大、双击缩放倍数（相对适应屏幕的大小）
	private static final float MIN_SCALE = 1f;
	private static final float MAX_SCALE = 3f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private final Matrix matrix = new Matrix();
	private final float[] m = new float[9];
	// 当前缩放倍数（1为适应视图）
	private float normalizedScale = 1f;
	// 上次触点
	private final PointF last = new PointF();
	private boolean dragging = false;

	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	private GestureDetector.OnDoubleTapListener doubleTapListener;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		super.setClickable(true);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				scaleImage(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (doubleTapListener != null) {
					return doubleTapListener.onSingleTapConfirmed(e);
				}
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				boolean consumed = false;
				if (doubleTapListener != null) {
					consumed = doubleTapListener.onDoubleTap(e);
				}
				if (!consumed) {
					// 双击放大，已放大则还原
					float target = normalizedScale == MIN_SCALE ? DOUBLE_TAP_SCALE : MIN_SCALE;
					scaleImage(target / normalizedScale, e.getX(), e.getY());
					consumed = true;
				}
				return consumed;
			}

			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {
				if (doubleTapListener != null) {
					return doubleTapListener.onDoubleTapEvent(e);
				}
				return false;
			}
		});
		setScaleType(ScaleType.MATRIX);
		setOnTouchListener(new TouchListener());
	}

	/**
	 * 设置单击、双击监听
	 */
	public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
		this.doubleTapListener = listener;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fitImageToView();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImageToView();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		fitImageToView();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImageToView();
	}

	/**
	 * 图片按比例缩放至适应视图并居中，缩放倍数复位
	 */
	private void fitImageToView() {
		Drawable drawable = getDrawable();
		if (matrix == null || drawable == null || drawable.getIntrinsicWidth() <= 0
				|| drawable.getIntrinsicHeight() <= 0 || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float dw = drawable.getIntrinsicWidth(), dh = drawable.getIntrinsicHeight();
		float scale = Math.min(getWidth() / dw, getHeight() / dh);
		matrix.setScale(scale, scale);
		matrix.postTranslate((getWidth() - dw * scale) / 2f, (getHeight() - dh * scale) / 2f);
		normalizedScale = 1f;
		setImageMatrix(matrix);
	}

	/**
	 * 以焦点为中心缩放，倍数限制在最小与最大之间
	 */
	private void scaleImage(float factor, float focusX, float focusY) {
		float origScale = normalizedScale;
		normalizedScale *= factor;
		if (normalizedScale > MAX_SCALE) {
			normalizedScale = MAX_SCALE;
			factor = MAX_SCALE / origScale;
		} else if (normalizedScale < MIN_SCALE) {
			normalizedScale = MIN_SCALE;
			factor = MIN_SCALE / origScale;
		}
		matrix.postScale(factor, factor, focusX, focusY);
		fixTrans();
		setImageMatrix(matrix);
	}

	/**
	 * 修正平移：图片小于视图时居中，大于视图时不留空边
	 */
	private void fixTrans() {
		matrix.getValues(m);
		float transX = m[Matrix.MTRANS_X], transY = m[Matrix.MTRANS_Y];
		float fixX = getFixTrans(transX, getWidth(), getImageWidth());
		float fixY = getFixTrans(transY, getHeight(), getImageHeight());
		if (fixX != 0 || fixY != 0) {
			matrix.postTranslate(fixX, fixY);
		}
	}

	private float getFixTrans(float trans, float viewSize, float contentSize) {
		float minTrans, maxTrans;
		if (contentSize <= viewSize) {
			minTrans = maxTrans = (viewSize - contentSize) / 2f;
		} else {
			minTrans = viewSize - contentSize;
			maxTrans = 0;
		}
		if (trans < minTrans) {
			return minTrans - trans;
		}
		if (trans > maxTrans) {
			return maxTrans - trans;
		}
		return 0;
	}

	private float getImageWidth() {
		Drawable drawable = getDrawable();
		matrix.getValues(m);
		return drawable == null ? 0 : drawable.getIntrinsicWidth() * m[Matrix.MSCALE_X];
	}

	private float getImageHeight() {
		Drawable drawable = getDrawable();
		matrix.getValues(m);
		return drawable == null ? 0 : drawable.getIntrinsicHeight() * m[Matrix.MSCALE_Y];
	}

	/**
	 * 图片能否向该方向继续拖动（direction小于0向左看，大于0向右看），供ExtendedViewPager判断
	 */
	public boolean canScrollHorizontallyFroyo(int direction) {
		matrix.getValues(m);
		float x = m[Matrix.MTRANS_X];
		float imageWidth = getImageWidth();
		if (imageWidth < getWidth()) {
			return false;
		} else if (x >= -1 && direction < 0) {
			return false;
		} else if (Math.abs(x) + getWidth() + 1 >= imageWidth && direction > 0) {
			return false;
		}
		return true;
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		return canScrollHorizontallyFroyo(direction);
	}

	/**
	 * 触摸处理：缩放、拖动、单击双击
	 */
	private class TouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			scaleDetector.onTouchEvent(event);
			gestureDetector.onTouchEvent(event);
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				last.set(event.getX(), event.getY());
				dragging = true;
				break;
			case MotionEvent.ACTION_MOVE:
				if (dragging && !scaleDetector.isInProgress()) {
					float dx = event.getX() - last.x;
					float dy = event.getY() - last.y;
					// 图片不超出视图的方向不平移
					if (getImageWidth() <= getWidth()) {
						dx = 0;
					}
					if (getImageHeight() <= getHeight()) {
						dy = 0;
					}
					matrix.postTranslate(dx, dy);
					fixTrans();
					last.set(event.getX(), event.getY());
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				dragging = false;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				break;
			}
			setImageMatrix(matrix);
			return true;
		}
	}
}
