// Stand-in for the pull-to-refresh library's footer (the app's customized Android-PullToRefresh, not
// served): the list's last row. When more pages remain it offers "load more"; reaching it by scrolling or
// clicking it turns it to "loading" and calls the LoadingMoreListener. Hidden when no page remains.
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FooterLoadingLayout extends LinearLayout {
	public interface LoadingMoreListener {
		void loadingMore();
	}

	private final TextView text;
	private LoadingMoreListener loadingMoreListener;
	private boolean hasMore;
	private boolean loading;

	public FooterLoadingLayout(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		text = new TextView(context);
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		text.setPadding(padding, padding, padding, padding);
		addView(text);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		setHasMore(false);
	}

	public void setLoadingMoreListener(LoadingMoreListener listener) {
		loadingMoreListener = listener;
	}

	/** Ends any loading; shows "load more" when more pages remain, else hides. */
	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
		loading = false;
		text.setText("点击加载更多");
		text.setVisibility(hasMore ? VISIBLE : GONE);
	}

	public void loadMore() {
		if (hasMore && !loading && loadingMoreListener != null) {
			loading = true;
			text.setText("加载中…");
			loadingMoreListener.loadingMore();
		}
	}
}
