package cn.welsavik.control.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import cn.welsavik.control.adapter.WheelAdapter;

/**
 * 滚轮选择控件：上下拖动或甩动选择一项，松手后对齐到最近的一项
 */
public class WheelView extends View {

	// 可见项数
	private static final int VISIBLE_ITEMS = 5;
	// 对齐动画时长
	private static final int JUSTIFY_DURATION = 300;

	/** 文字大小(px) */
	public int TEXT_SIZE = 24;

	private WheelAdapter adapter = null;
	private int currentItem = 0;
	private boolean isCyclic = false;
	private String label;

	// 当前项相对中心的偏移(px)
	private int scrollingOffset;
	private boolean isScrollingPerformed;
	private boolean justified = true;
	private int lastScrollY;

	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private GestureDetector gestureDetector;
	private Scroller scroller;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				if (isScrollingPerformed) {
					scroller.forceFinished(true);
					return true;
				}
				return false;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				int maxY = Integer.MAX_VALUE / 2;
				justified = false;
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -maxY, maxY);
				startScrolling();
				invalidate();
				return true;
			}
		});
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
		linePaint.setColor(Color.parseColor("#CCCCCC"));
		linePaint.setStrokeWidth(2);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		if (adapter != null && currentItem >= adapter.getItemsCount()) {
			currentItem = Math.max(0, adapter.getItemsCount() - 1);
		}
		requestLayout();
		invalidate();
	}

	/** 是否循环滚动 */
	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	/** 选中项后的标签文字 */
	public void setLabel(String newLabel) {
		label = newLabel;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前项，超出范围时循环滚轮取余，否则忽略
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		if (index < 0 || index >= adapter.getItemsCount()) {
			if (isCyclic) {
				int count = adapter.getItemsCount();
				index = ((index % count) + count) % count;
			} else {
				return;
			}
		}
		if (index != currentItem) {
			currentItem = index;
			invalidate();
		}
	}

	private int getItemHeight() {
		return TEXT_SIZE * 2;
	}

	private void startScrolling() {
		isScrollingPerformed = true;
	}

	private void finishScrolling() {
		isScrollingPerformed = false;
	}

	/**
	 * 滚动delta像素：每满一项高度换到上一项或下一项；不循环时到两端为止
	 */
	private void doScroll(int delta) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		scrollingOffset += delta;
		int count = scrollingOffset / getItemHeight();
		int pos = currentItem - count;
		if (isCyclic) {
			int itemsCount = adapter.getItemsCount();
			pos = ((pos % itemsCount) + itemsCount) % itemsCount;
		} else if (pos < 0) {
			count = currentItem;
			pos = 0;
		} else if (pos >= adapter.getItemsCount()) {
			count = currentItem - adapter.getItemsCount() + 1;
			pos = adapter.getItemsCount() - 1;
		}
		int offset = scrollingOffset;
		if (pos != currentItem) {
			setCurrentItem(pos);
		}
		scrollingOffset = offset - count * getItemHeight();
		if (!isCyclic) {
			// 两端不再越过半项
			if (currentItem == 0 && scrollingOffset > getItemHeight() / 2) {
				scrollingOffset = getItemHeight() / 2;
			} else if (currentItem == adapter.getItemsCount() - 1 && scrollingOffset < -getItemHeight() / 2) {
				scrollingOffset = -getItemHeight() / 2;
			}
		}
		invalidate();
	}

	/**
	 * 对齐到最近的一项
	 */
	private void justify() {
		if (adapter == null) {
			return;
		}
		lastScrollY = 0;
		int offset = scrollingOffset;
		int itemHeight = getItemHeight();
		boolean canUp = isCyclic || currentItem < adapter.getItemsCount() - 1;
		boolean canDown = isCyclic || currentItem > 0;
		int delta = -offset;
		if (offset > itemHeight / 2 && canDown) {
			delta = itemHeight - offset;
		} else if (offset < -itemHeight / 2 && canUp) {
			delta = -itemHeight - offset;
		}
		justified = true;
		if (delta != 0) {
			scroller.startScroll(0, 0, 0, delta, JUSTIFY_DURATION);
			invalidate();
		} else {
			finishScrolling();
		}
	}

	@Override
	public void computeScroll() {
		if (!isScrollingPerformed) {
			return;
		}
		if (scroller.computeScrollOffset()) {
			int currY = scroller.getCurrY();
			int delta = currY - lastScrollY;
			lastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
			}
			// 不循环时滚到两端即停
			if (!isCyclic && !justified && ((currentItem == 0 && scrollingOffset >= getItemHeight() / 2)
					|| (currentItem == adapter.getItemsCount() - 1 && scrollingOffset <= -getItemHeight() / 2))) {
				scroller.forceFinished(true);
			}
			invalidate();
		} else if (!justified) {
			justify();
		} else {
			scrollingOffset = 0;
			finishScrolling();
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return true;
		}
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		itemPaint.setTextSize(TEXT_SIZE);
		int maxLength = adapter != null ? adapter.getMaximumLength() : 0;
		if (maxLength <= 0) {
			maxLength = 2;
		}
		float width = itemPaint.measureText("0") * maxLength + TEXT_SIZE * 2;
		if (label != null) {
			width += itemPaint.measureText(label) + TEXT_SIZE / 2;
		}
		int height = getItemHeight() * VISIBLE_ITEMS;
		setMeasuredDimension(resolveSize((int) width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	/**
	 * 取第index项文字，循环时取余，越界为null
	 */
	private String getTextItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return null;
		}
		int count = adapter.getItemsCount();
		if ((index < 0 || index >= count) && !isCyclic) {
			return null;
		}
		index = ((index % count) + count) % count;
		return adapter.getItem(index);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		itemPaint.setTextSize(TEXT_SIZE);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		// 选中框
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String text = getTextItem(currentItem + i);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollingOffset;
			itemPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			canvas.drawText(text, getWidth() / 2f, y + TEXT_SIZE / 3f, itemPaint);
		}
		if (label != null && label.length() > 0) {
			itemPaint.setColor(Color.BLACK);
			itemPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(label, getWidth(), centerY + TEXT_SIZE / 3f, itemPaint);
		}
	}
}
