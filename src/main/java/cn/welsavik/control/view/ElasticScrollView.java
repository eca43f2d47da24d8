/*
 * A ScrollView that reports long drags past its ends and can leave sideways gestures to its
 * children. On release, onTouchEvent calls the monitor's jumpPageTop or jumpPageBottom when the
 * list is at that end and the finger travelled at least 150px. While bool is false it never
 * intercepts.
 */
package cn.welsavik.control.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 列表上下滑动决定界面滚动效果
 */

public class ElasticScrollView extends ScrollView {
	// 坐标值，用于判断是否上下滑动，取整
	private int top = 0;
	// 坐标值，用于判断左右滑动
	private float xDistance, yDistance, xLast, yLast;
	// 该变量决定是否处理事件拦截
	private boolean bool = true;
	/**
	 * Each instance keeps its own listener, set through setMonitor.
	 */
	private pageMonitor monitor = null;

	public ElasticScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// 事件接口
	public interface pageMonitor {
		public void jumpPageTop();

		public void jumpPageBottom();
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			top = (int) event.getY();
			break;

		// At the top, a downward drag of 150px or more runs jumpPageTop; for example, pressed at
		// y=300 and released at 480. At maximum scroll (child height minus view height), an upward
		// drag of 150px or more runs jumpPageBottom.
		case MotionEvent.ACTION_UP:
			// 滑动到头部
			if (getScrollY() == 0
					&& (int) event.getY() - top >= 150) {
				if (monitor != null) {
					monitor.jumpPageTop();
				}
				// 滑动到底部
			} else if (getScrollY() == (this.getChildAt(0)
					.getHeight() - this.getHeight())
					&& (int) event.getY() - top <= -150) {
				if (monitor != null) {
					monitor.jumpPageBottom();
				}
			}
			top = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// If a child consumed ACTION_DOWN, this view never saw it, so the first move sets the
			// start point. Zero is the value reset after each release.
			if (top == 0) {
				top = (int) event.getY();
			}
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 如果bool为true，则对事件拦截。
		if (bool) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				xDistance = yDistance = 0f;
				xLast = ev.getX();
				yLast = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				final float curX = ev.getX();
				final float curY = ev.getY();

				// Distances accumulate from ACTION_DOWN, so once total sideways travel exceeds
				// total vertical travel, interception is declined.
				xDistance += Math.abs(curX - xLast);
				yDistance += Math.abs(curY - yLast);
				xLast = curX;
				yLast = curY;
				if (xDistance > yDistance) {
					return false;
				}
			}
			return super.onInterceptTouchEvent(ev);
		} else {
			return false;
		}
	}

	public boolean isBool() {
		return bool;
	}

	public void setBool(boolean bool) {
		this.bool = bool;
	}

	public pageMonitor getMonitor() {
		return monitor;
	}

	public void setMonitor(pageMonitor monitor) {
		this.monitor = monitor;
	}
}
