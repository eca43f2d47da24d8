/*
 * Base for the start, home and account tests. Before each test it resets the statics that hold the
 * app's session, reruns the application's onCreate and copies everything printed to System.out
 * into a buffer, while still printing it. captchaFor searches that buffer for the server's printed
 * captcha. After each test it waits for threads this test started in the app's code to end, then
 * restores the console. The remaining helpers take started intents and shown dialogs from
 * Robolectric's records.
 */
package cn.welsavik.control;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import cn.welsavik.ServerTest;
import cn.welsavik.common.CommonConstant;
import cn.welsavik.common.DemoApplication;

import com.easemob.chat.EMChatManager;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Help for the start, home and account tests: screens as the app starts them, the server's console. */
public abstract class ScreenSupport extends ServerTest {

	/**
	 * Everything written to System.out during the test, searched by captchaFor.
	 */
	private final ByteArrayOutputStream console = new ByteArrayOutputStream();
	private PrintStream out;

	/**
	 * Threads alive when the test began; threads not in this set are counted as started by the
	 * test.
	 */
	private Set<Thread> before;

	@Before
	public void freshApp() {
		// The thread snapshot is taken first, before onCreate and the screens start anything.
		before = new HashSet<>(Thread.getAllStackTraces().keySet());
		// The app keeps its session in statics; each test is a fresh process.
		CommonConstant.MEMBER_INFO = null;
		CommonConstant.HOUSING_INFO = null;
		CommonConstant.SOCIETY_INFO = null;
		CommonConstant.INDEX_ISFIRST = true;
		CommonConstant.INDEX_WEATHER_BG = null;
		CommonConstant.NOAESPWD = null;
		CommonConstant.NEW_VERSION_NUM = null;
		CommonConstant.UPDATE_APK_URL = null;
		CommonConstant.CHANNEL_ID = null;
		CommonConstant.USER_ID = null;
		CommonConstant.boroughlistAll = null;
		EMChatManager.getInstance().resetForTest();
		// The application read the server's sign-in addresses before this test's server was up.
		DemoApplication.getInstance().onCreate();
		out = System.out;
		final PrintStream first = out;
		// Every byte goes both to the buffer and to the earlier stream; the second argument makes
		// the print stream flush automatically.
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public synchronized void write(int b) {
				console.write(b);
				first.write(b);
			}
		}, true));
	}

	@After
	public void restoreConsole() {
		// The app's threads of this test (e.g. a screen's 5-second wait for a location fix) end here, so that
		// their answers don't reach the next test's screens.
		long end = System.currentTimeMillis() + 6000;
		while (System.currentTimeMillis() < end && appThreadsRunning()) {
			try {
				ShadowLooper.idleMainLooper();
			} catch (RuntimeException lateAnswer) {
				// a screen of the finished test failing on a late answer is not this test's fault
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
		// The console is restored only after the wait, so output from late threads is still
		// captured while they finish.
		System.setOut(out);
	}

	private boolean appThreadsRunning() {
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			// A thread counts only if it started after the test began and has a frame from the
			// app's own packages, so runner and library threads do not hold the wait.
			if (!before.contains(t.getKey())) {
				for (StackTraceElement frame : t.getValue()) {
					if (frame.getClassName().startsWith("cn.welsavik.")) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/** The captcha the server printed for this phone (in place of a text message). */
	protected String captchaFor(String phone) {
		final Pattern pattern = Pattern.compile("captcha for " + phone + ": (\\S+)");
		// A one-element array lets the lambda hand its match out.
		final String[] code = new String[1];
		waitFor(() -> {
			Matcher m;
			synchronized (console) {
				m = pattern.matcher(new String(console.toByteArray(), StandardCharsets.UTF_8));
			}
			String last = null;
			// The last match wins, so after a resend the newest code is returned.
			while (m.find()) {
				last = m.group(1);
			}
			code[0] = last;
			return last != null;
		});
		return code[0];
	}

	/** Waits for the screen to start another one, and gives its intent. */
	protected static Intent nextStarted(Activity activity) {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** What a screen starts through an ActivityUtil show… method (the callers pass their own screen). */
	protected static Intent shown(java.util.function.Consumer<Context> show) {
		// A bare activity hosts the call, so the intent it starts can be taken from that
		// activity's shadow.
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		show.accept(caller);
		return shadowOf(caller).getNextStartedActivity();
	}

	/** The first shown dialog of this class, or null. */
	protected static <D extends Dialog> D shownDialog(Class<D> cls) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// A dialog that was shown and then dismissed stays in the record but is skipped,
			// because it is no longer showing.
			if (cls.isInstance(d) && d.isShowing()) {
				return cls.cast(d);
			}
		}
		return null;
	}
}
