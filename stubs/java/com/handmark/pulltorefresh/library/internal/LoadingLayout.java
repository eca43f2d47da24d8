// Stand-in for the pull-to-refresh library's header loading layout (Chris Banes' Android-PullToRefresh,
// not served): the header above the list that follows the pull, says whether releasing refreshes, shows
// the refresh in progress and the last-updated label. Built in code.
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LoadingLayout extends LinearLayout {
	private final TextView stateText;
	private final TextView lastUpdatedText;
	private final int releaseHeight;

	public LoadingLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		stateText = new TextView(context);
		lastUpdatedText = new TextView(context);
		lastUpdatedText.setVisibility(GONE);
		addView(stateText);
		addView(lastUpdatedText);
		releaseHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		reset();
	}

	/** Follows a pull of the given height; true once releasing would refresh. */
	public boolean pull(int height) {
		setVisibility(VISIBLE);
		getLayoutParams().height = Math.max(height, 0);
		requestLayout();
		boolean release = height >= releaseHeight;
		stateText.setText(release ? "松开刷新" : "下拉刷新");
		return release;
	}

	public void refreshing() {
		setVisibility(VISIBLE);
		if (getLayoutParams() != null) {
			getLayoutParams().height = LayoutParams.WRAP_CONTENT;
			requestLayout();
		}
		stateText.setText("正在刷新…");
	}

	public void reset() {
		setVisibility(GONE);
		stateText.setText("下拉刷新");
	}

	public void setLastUpdatedLabel(CharSequence label) {
		lastUpdatedText.setText(label);
		lastUpdatedText.setVisibility(label == null ? View.GONE : View.VISIBLE);
	}
}
