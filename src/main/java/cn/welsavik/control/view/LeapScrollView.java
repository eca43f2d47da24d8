/*
 * ScrollView with pull-to-refresh and load-more callbacks. onInterceptTouchEvent takes over a
 * downward drag that starts at the top. onTouchEvent then shifts the single child down by half the
 * finger travel. On release it animates the child back and calls refreshData if the pull reached
 * 60dp. onScrollChanged calls loadMoreData once each time scrolling reaches the bottom. startY and
 * pullDistance are shared by both touch methods and reset on each down event.
 */
package cn.welsavik.control.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * 可下拉刷新、滑到底部加载更多的ScrollView：在顶部下拉时内容随手指弹性下移，松手超过阈值即回调刷新
 */
public class LeapScrollView extends ScrollView {

	// 下拉距离与手指移动距离之比
	private static final float RATIO = 0.5f;
	// 触发刷新的下拉距离(dp)
	private static final int REFRESH_DISTANCE_DP = 60;
	/**
	 * 刷新回调：每个实例各自持有，setRefresh只影响本实例
	 */
	private Refresh refresh = null;

	// 按下时的纵坐标，-1为未记录
	private float startY = -1;
	// 当前下拉距离
	private float pullDistance = 0;
	// 上次是否已在底部
	private boolean atBottom = false;

	public LeapScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Disables the platform edge glow so only the child's translation shows the pull.
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	/**
	 * 刷新数据的回调接口
	 */
	public interface Refresh {
		/** 下拉刷新 */
		public void refreshData();

		/** 滑到底部加载更多 */
		public void loadMoreData();
	}

	/**
	 * 设置刷新回调，null为取消
	 */
	public void setRefresh(Refresh refresh) {
		this.refresh = refresh;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			startY = ev.getY();
			pullDistance = 0;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && getScrollY() == 0 && startY >= 0
				&& ev.getY() - startY > getResources().getDisplayMetrics().density * 8) {
			// 在顶部向下拖动时由本视图处理下拉
			return true;
		}
		// Below 8dp of downward travel, or when not at the top, the normal scroll logic decides.
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		View child = getChildAt(0);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			pullDistance = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startY < 0) {
				// Sets the origin when the down event went to a child and was not seen here.
				startY = ev.getY();
			}
			// The pull is half the finger travel, so moving 200 px gives a 100 px pull.
			float distance = (ev.getY() - startY) * RATIO;
			if (getScrollY() == 0 && distance > 0 && child != null) {
				pullDistance = distance;
				child.setTranslationY(pullDistance);
				// The event is consumed so the ScrollView does not also scroll during the pull.
				return true;
			}
			// Dragging back up past the start snaps the child to rest and resumes normal
			// scrolling.
			if (pullDistance > 0 && child != null) {
				// 推回顶部
				pullDistance = 0;
				child.setTranslationY(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// At density 2 the threshold is a 120 px pull, which takes 240 px of finger travel.
			boolean pulled = pullDistance >= REFRESH_DISTANCE_DP * getResources().getDisplayMetrics().density;
			if (pullDistance > 0 && child != null) {
				child.animate().translationY(0).setDuration(200).start();
			}
			startY = -1;
			float wasPulled = pullDistance;
			pullDistance = 0;
			// Only a release triggers a refresh; a cancel just springs back.
			if (pulled && ev.getAction() == MotionEvent.ACTION_UP && refresh != null) {
				refresh.refreshData();
			}
			if (wasPulled > 0) {
				// Swallowing the release after a pull keeps the ScrollView from flinging.
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		View child = getChildAt(0);
		if (child == null) {
			return;
		}
		// t > 0 keeps content that is shorter than the view, or sitting at the top, from counting
		// as the bottom.
		boolean bottom = t > 0 && t + getHeight() >= child.getMeasuredHeight();
		// 每次滑到底部回调一次加载更多
		if (bottom && !atBottom && refresh != null) {
			refresh.loadMoreData();
		}
		// Remembering the last state makes loadMoreData fire on arrival at the bottom, not on
		// every scroll step while there.
		atBottom = bottom;
	}
}
