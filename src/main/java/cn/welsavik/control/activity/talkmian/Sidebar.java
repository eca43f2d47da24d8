/*
 * Draws a fixed A–Z plus # column and turns touches on it into list jumps. onTouchEvent maps the
 * finger's y position to an index into SECTIONS and calls scrollToSection, which asks the list's
 * SectionIndexer adapter for the first matching row. setListView must be called first; until then,
 * touches are consumed but do nothing.
 */
package cn.welsavik.control.activity.talkmian;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * 聊天主页好友列表右侧的字母索引条：按住某个字母时，列表跳到以该字母开头的第一位好友。
 * 
 */
public class Sidebar extends View {

	private static final String[] SECTIONS = { "A", "B", "C", "D", "E", "F", "G",
			"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
			"V", "W", "X", "Y", "Z", "#" };

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ListView listView;

	public Sidebar(Context context) {
		super(context);
		init();
	}

	public Sidebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(24);
	}

	/**
	 * 设置字母索引条控制的列表
	 */
	public void setListView(ListView listView) {
		this.listView = listView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each letter gets an equal slice of the height, and its text baseline sits at the slice's
		// bottom edge.
		float height = (float) getHeight() / SECTIONS.length;
		for (int i = 0; i < SECTIONS.length; i++) {
			canvas.drawText(SECTIONS[i], getWidth() / 2f, height * (i + 1), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Example: on a view 540 px tall, y = 100 gives 100 / 540 * 27 = 5.0, so index 5,
			// letter F.
			int index = (int) (event.getY() / getHeight() * SECTIONS.length);
			// Clamped because a MOVE can go above or below the view, giving a negative index or
			// one of 27 or more.
			index = Math.max(0, Math.min(SECTIONS.length - 1, index));
			scrollToSection(SECTIONS[index].charAt(0));
			// Consuming DOWN is what lets the following MOVE events reach this view.
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	/**
	 * 列表跳到该字母的第一行；列表带footer时取其包裹的适配器
	 */
	private void scrollToSection(char section) {
		if (listView == null) {
			return;
		}
		ListAdapter adapter = listView.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			// A list with headers or footers returns a wrapper, which is not the SectionIndexer
			// itself.
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter instanceof SectionIndexer) {
			int position = ((SectionIndexer) adapter).getPositionForSection(section);
			// -1 means no row starts with that letter, so the list stays where it is.
			if (position != -1) {
				listView.setSelection(position);
			}
		}
	}
}
