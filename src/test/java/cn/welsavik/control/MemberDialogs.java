/*
 * Static helpers that answer the latest dialog Robolectric has recorded. They can type into its
 * first EditText and then click its confirm button. The main looper is idled before and after, so
 * the dialog is shown and the work posted by its click has run. An AlertDialog is answered with
 * its positive button. Any other dialog is answered by a depth-first search for a TextView
 * labelled 确定.
 */
package cn.welsavik.control;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Answers the dialog a screen has just shown, as the user would: typing, then pressing its confirm button. */
final class MemberDialogs {

	private MemberDialogs() {
	}

	/** Presses the confirm button of the dialog just shown. */
	static void confirm(Activity screen) {
		press(shown());
	}

	/** Types text into the dialog's field and presses 确定. */
	static void typeAndConfirm(Activity screen, String text) {
		Dialog dialog = shown();
		EditText field = find(dialog.getWindow().getDecorView(), EditText.class, null);
		assertNotNull("no field in the dialog", field);
		field.setText(text);
		press(dialog);
	}

	private static Dialog shown() {
		// Idling first lets a dialog whose showing was posted to the main looper appear.
		ShadowLooper.idleMainLooper();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog shown", dialog);
		return dialog;
	}

	private static void press(Dialog dialog) {
		TextView button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
				: find(dialog.getWindow().getDecorView(), TextView.class, "确定");
		assertNotNull("no confirm button in the dialog", button);
		button.performClick();
		// Idling runs the work posted by the click before the caller asserts.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Searches depth-first, parent before children, and returns the first view of cls whose text
	 * equals label, or any such view when label is null. With a label, the view is cast to
	 * TextView, so cls must then be a TextView type.
	 */
	private static <T extends View> T find(View v, Class<T> cls, String label) {
		if (cls.isInstance(v) && (label == null || label.contentEquals(((TextView) v).getText()))) {
			return cls.cast(v);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				T found = find(g.getChildAt(i), cls, label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
