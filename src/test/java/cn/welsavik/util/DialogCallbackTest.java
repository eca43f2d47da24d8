/*
 * Drives MemberMoodReleaseActivity under Robolectric to check that leaving with unsent text goes
 * through a confirm dialog. pressInDialog taps the back arrow and runs the main looper until the
 * dialog shows. It then presses a button and runs the looper again so the choice reaches the
 * screen. A negative press must keep the screen open, and a positive press must finish it.
 */
package cn.welsavik.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import cn.welsavik.ServerTest;
import cn.welsavik.control.activity.MemberMoodReleaseActivity;
import cn.welsavik.zan_society.R;

/** SimpleDialogFragment hands the button the user pressed back to the screen, with the screen's request code. */
public class DialogCallbackTest extends ServerTest {

	@Test
	public void leavingAnUnsentMoodAsksFirstAndOnlyConfirmLeaves() {
		MemberMoodReleaseActivity screen = Robolectric
				.buildActivity(MemberMoodReleaseActivity.class, new Intent(context, MemberMoodReleaseActivity.class))
				.setup().get();
		((EditText) screen.findViewById(R.id.release_mood_content)).setText("今天天气不错");

		pressInDialog(screen, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(screen.isFinishing());

		// A second back tap shows a new dialog, and getLatestDialog returns the newest one, so
		// this positive press lands on the fresh dialog.
		pressInDialog(screen, DialogInterface.BUTTON_POSITIVE);
		assertTrue(screen.isFinishing());
	}

	/** Taps the screen's back arrow, which asks through the dialog, and presses one of its buttons. */
	private static void pressInDialog(MemberMoodReleaseActivity screen, int button) {
		screen.findViewById(R.id.title_left_ll).performClick();
		// Runs the work queued on the main looper, so a dialog that is shown through posted work
		// exists before it is looked up.
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull("no dialog shown", dialog);
		assertTrue(dialog.isShowing());
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}
}
