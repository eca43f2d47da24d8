package cn.welsavik.control.view;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import cn.welsavik.ServerTest;

/** The letter bar: the letter under the finger goes to the list screens' listener and shows in the floating text. */
public class SideBarTest extends ServerTest {

	@Test
	public void touchGivesTheLetterUnderTheFinger() {
		SideBar sideBar = new SideBar(context);
		TextView dialog = new TextView(context);
		sideBar.setTextView(dialog);
		final List<String> letters = new ArrayList<String>();
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				letters.add(s);
			}
		});
		// 27 letters ("#", A..Z) over 270px: 10px each
		sideBar.measure(View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(270, View.MeasureSpec.EXACTLY));
		sideBar.layout(0, 0, 30, 270);

		touch(sideBar, MotionEvent.ACTION_DOWN, 15);
		assertEquals("A", dialog.getText().toString());
		assertEquals(View.VISIBLE, dialog.getVisibility());
		touch(sideBar, MotionEvent.ACTION_MOVE, 17);
		touch(sideBar, MotionEvent.ACTION_MOVE, 265);
		touch(sideBar, MotionEvent.ACTION_UP, 265);

		assertEquals("[A, Z]", letters.toString());
		assertEquals(View.INVISIBLE, dialog.getVisibility());
	}

	private static void touch(View view, int action, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
