/*
 * Gives the member-centre tests a common start and a few screen helpers. Before each test it
 * resets the app's statics. Screens are opened either bare or by following the intent that another
 * screen started, and results are passed back by hand. Lists are read by building each adapter row
 * afresh, and toasts are read from Robolectric's record.
 */
package cn.welsavik.control;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;

import cn.welsavik.ServerTest;
import cn.welsavik.common.CommonConstant;
import cn.welsavik.util.CacheObjectUtil;

/** Shared steps of the member-centre tests: open screens as the app does, click, type, read. */
public abstract class MemberTestBase extends ServerTest {

	/** Each test starts as a freshly started app: no housing chosen and nothing cached by earlier tests. */
	@Before
	public void freshApp() throws Exception {
		CommonConstant.HOUSING_INFO = null;
		// The cache's instance field is private and static, so it is cleared through reflection;
		// set(null, ...) needs no object because the field is static.
		Field cache = CacheObjectUtil.class.getDeclaredField("instance");
		cache.setAccessible(true);
		cache.set(null, null);
	}

	protected void logIn() {
		logIn("lilei", "123456");
	}

	/** Opens a screen as the tab bar or a menu does: a plain intent naming it. */
	protected <T extends Activity> T open(Class<T> cls) {
		// setup creates, starts and resumes the screen; the intent carries no extras, so the
		// screen gets only what the statics hold.
		return Robolectric.buildActivity(cls, new Intent(context, cls)).setup().get();
	}

	/** The screen that from has just started, which must be cls, opened with the intent it was given. */
	protected static <T extends Activity> T follow(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the intent from the screen's queue. Successive follows on
		// one screen therefore take its starts in order, and a start that is never followed would
		// be taken by the next follow instead.
		Intent intent = startedBy(from);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static Intent startedBy(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen was started", intent);
		return intent;
	}

	/** Hands the result a screen finished with back to the screen that started it for a result. */
	protected static void giveResult(Activity caller, Intent started, Activity finished) {
		// The finished screen's result code and data are read from its shadow and delivered to the
		// caller as if the system had returned them.
		shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** The text of the view id in each row the list shows (headers and footers left out). */
	protected static ArrayList<String> column(ListView list, int id) {
		ArrayList<String> texts = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// A null or empty adapter gives an empty list. Each row view is built anew with no
		// recycled view, so it reflects the adapter's current data.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Header and footer rows added without data give null items in the wrapping adapter,
			// which is how they are left out.
			if (adapter.getItem(i) != null) {
				texts.add(String.valueOf(((TextView) adapter.getView(i, null, list).findViewById(id)).getText()));
			}
		}
		return texts;
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Whether the screen has shown this toast since the test began. */
	protected static boolean toasted(String text) {
		return ShadowToast.showedToast(text);
	}

	protected void offline() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network info makes connectivity checks find no network.
		shadowOf(cm).setActiveNetworkInfo(null);
	}
}
