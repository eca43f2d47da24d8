/*
 * Abstract base for the friends, moods and messages screen tests. Before each test it clears the
 * `CacheObjectUtil` singleton and the push receiver's listeners, logs in, and drops any chosen
 * housing or society. It then offers helpers that follow the screen a test started, type into
 * fields and gather every visible text on a screen. Other helpers poll until some text shows, or
 * until a named worker `Runnable` has stopped running on every thread.
 */
package cn.welsavik.control;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.welsavik.ServerTest;
import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.message.MyPushMessageReceiver;
import cn.welsavik.util.CacheObjectUtil;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;

/** The friends, moods and messages screens' tests: lilei logged in, as the log-in screen leaves him. */
public abstract class SocialTest extends ServerTest {

	@Before
	public void logInLilei() throws Exception {
		// a fresh app: no cache and no letter listener left by an earlier test in this JVM
		Field cache = CacheObjectUtil.class.getDeclaredField("instance");
		// `setAccessible` lets the static field be written even when it is not public.
		cache.setAccessible(true);
		// The first argument is ignored because the field is static, so the next access has no
		// cached instance to use.
		cache.set(null, null);
		MyPushMessageReceiver.ehList.clear();
		logIn("lilei", "123456");
		// These are cleared after the log-in, so each test starts with no housing and no society
		// chosen, whatever the log-in left there.
		CommonConstant.HOUSING_INFO = null;
		CommonConstant.SOCIETY_INFO = null;
	}

	/** The next screen the given one started, which must be of the given class. */
	protected static Intent next(Activity from, Class<?> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// A null intent means nothing was started; otherwise the started component's class name
		// must equal the expected one.
		if (intent == null || !screen.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + screen.getSimpleName() + " to start, got " + intent);
		}
		return intent;
	}

	protected static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	protected static View root(Activity screen) {
		return screen.getWindow().getDecorView();
	}

	/** Row n of a list as the list draws it. */
	protected static View row(ListView list, int n) {
		return list.getAdapter().getView(n, null, list);
	}

	/** All the text a view shows, its children's and its list rows' included. */
	protected static String text(View view) {
		StringBuilder all = new StringBuilder();
		// A view that is GONE or INVISIBLE adds nothing, and neither do any of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		// `EditText` is left out so that typed input does not count as text the screen shows.
		if (view instanceof TextView && !(view instanceof EditText)) {
			all.append(((TextView) view).getText()).append('\n');
		}
		// A list is read through its adapter, building each row afresh, so rows not yet laid out
		// still count. The else keeps a `ListView`, which is also a `ViewGroup`, from adding its
		// child rows a second time.
		if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
			ListView list = (ListView) view;
			for (int n = 0; n < list.getAdapter().getCount(); n++) {
				all.append(text(row(list, n)));
			}
		} else if (view instanceof ViewGroup) {
			for (int n = 0; n < ((ViewGroup) view).getChildCount(); n++) {
				all.append(text(((ViewGroup) view).getChildAt(n)));
			}
		}
		return all.toString();
	}

	/** Waits until the screen shows the text. */
	protected static void waitForText(Activity screen, String shown) {
		try {
			waitFor(() -> text(root(screen)).contains(shown));
		} catch (AssertionError e) {
			// The `AssertionError` from `waitFor` is replaced by one that quotes the whole screen
			// text, so a failure shows what was on screen instead.
			throw new AssertionError("\"" + shown + "\" not shown in:\n" + text(root(screen)));
		}
	}

	/**
	 * Waits until no thread has run the screen's worker (a Runnable class, by name) for a while and the
	 * main looper has handled what they posted: a screen may load its list more than once.
	 */
	protected static void awaitWorkers(String worker) {
		// The counter lives in an array because the lambda can only capture effectively final
		// locals.
		int[] quiet = {0};
		// Each poll scans every live thread's stack for a frame of the worker class. A hit resets
		// the count to 0, a miss adds 1, and the wait ends on the sixth quiet poll in a row (for
		// example busy, then quiet six times, counting 1 to 6, and 6 > 5).
		waitFor(() -> (quiet[0] = Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack)
				.anyMatch(frame -> frame.getClassName().equals(worker))) ? 0 : quiet[0] + 1) > 5);
		// This wait succeeds at its first check and is called only for the work `waitFor` does
		// around that check, which per the method comment lets the main looper handle what the
		// workers posted.
		waitFor(() -> true);
	}
}
