/*
 * Base for the shopping screens' tests. Before each test the seeded member is logged in and
 * settled in his housing, the order and cart statics are emptied, and a bare caller screen is
 * built. A cached location fix is also written to shared preferences. The helpers find rows either
 * by building adapter views afresh (rowWith, clickRow) or among the children of a list laid out at
 * a fixed size (childWith, tapShown), and they answer the out-of-hours order dialog.
 */
package cn.welsavik.control;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.welsavik.ServerTest;
import cn.welsavik.common.CommonConstant;
import cn.welsavik.zan_society.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The shopping screens' tests: lilei logged in, in his housing, as the log-in screen leaves him. */
public abstract class ShopScreens extends ServerTest {

	/** The screen the tests open others from, as the app's screens call the show… methods. */
	protected Activity caller;

	@Before
	public void logInLilei() {
		logIn("lilei", "123456");
		CommonConstant.HOUSING_INFO = CommonConstant.MEMBER_INFO.getHousing();
		// The reserve list and the cart are static, so they are emptied here, or one test's order
		// would carry into the next.
		CommonConstant.RESERVE_FOOD_LIST.clear();
		CommonConstant.SHOPCAR_LIST = null;
		caller = Robolectric.buildActivity(Activity.class).setup().get();
		// The location fix as the start screen caches it, in the seed's city.
		RuntimeEnvironment.getApplication().getSharedPreferences("location_title", 0).edit()
				.putString("location_lat", "22.4871").putString("location_lng", "113.919")
				.putString("location_privince", "广东省").putString("location_city", "深圳市").putString("location_city_id", "1")
				.putString("location_district", "南山区").putString("location_district_id", "1")
				.putString("location_address", "广东省深圳市南山区海湾路").commit();
	}

	@After
	public void forget() {
		CommonConstant.MEMBER_INFO = null;
		CommonConstant.HOUSING_INFO = null;
		// The iflytek.result property is cleared so that a value set by one test does not reach
		// the next.
		System.clearProperty("iflytek.result");
	}

	/** Points the app at a port where no server listens. */
	protected static void unreachableServer() {
		// The server property is pointed at a local port where nothing listens, so requests from
		// the app fail to connect.
		System.setProperty("server", "http://127.0.0.1:9");
	}

	/** The screen the caller was last asked to start. */
	protected Intent startedByApp() {
		// The intent is removed from the caller's queue as it is returned, so each call gives the
		// next start.
		return shadowOf(caller).getNextStartedActivity();
	}

	/** Waits for a screen to start the given one and gives its intent. */
	protected static Intent next(Activity from, Class<?> screen) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		// A different screen fails the test with the intent in the message, rather than failing
		// later with a wrong cast.
		if (!screen.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + screen.getSimpleName() + " to start, got " + intent);
		}
		return intent;
	}

	/** Waits until the list holds a row showing the text, and gives that row. */
	protected static View rowWith(ListView list, String text) {
		View[] found = new View[1];
		waitFor(() -> {
			// The adapter may not be set yet while the screen loads, so the wait goes on.
			if (list.getAdapter() == null) {
				return false;
			}
			for (int n = 0; n < list.getAdapter().getCount(); n++) {
				View v = list.getAdapter().getView(n, null, list);
				if (v != null && texts(v).contains(text)) {
					found[0] = v;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** Taps the list's row that shows the text, once it shows. */
	protected static void clickRow(ListView list, String text) {
		View row = rowWith(list, text);
		int position = 0;
		// rowWith has already found the text, so this search from position 0 stops at the first
		// row showing it and finds the position and id to pass to performItemClick.
		while (!texts(list.getAdapter().getView(position, null, list)).contains(text)) {
			position++;
		}
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
	}

	/** All texts a view shows. */
	protected static List<String> texts(View view) {
		List<String> all = new ArrayList<String>();
		// TextView covers buttons and edit boxes too; groups are walked depth-first, so texts come
		// in layout order.
		if (view instanceof TextView) {
			all.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int n = 0; n < ((ViewGroup) view).getChildCount(); n++) {
				all.addAll(texts(((ViewGroup) view).getChildAt(n)));
			}
		}
		return all;
	}

	/** Outside the shop's (delivery) hours the order screens ask whether to order anyway: yes. */
	protected static void orderAnywayOutsideHours() {
		// The list is copied before clicking, since clicking can change the record of shown
		// dialogs while it is being read.
		for (Dialog d : new ArrayList<Dialog>(ShadowDialog.getShownDialogs())) {
			if (d.isShowing() && d.findViewById(R.id.doalog_determine_flag) != null) {
				d.findViewById(R.id.doalog_determine_flag).performClick();
			}
		}
	}

	/** Lays a list out at a phone's size, so that it holds its rows as children. */
	protected static void layOut(View view) {
		// Exact specs of 480 by 4000 pixels make the list create child views for every row that
		// fits in that height.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 4000);
	}

	/** Taps a control of the laid-out screen once it has a height, as a user must see it to tap it. */
	protected static void tapShown(Activity screen, int id) {
		layOut(screen.getWindow().getDecorView());
		// The height is checked after the layout, so a control that is hidden or has no size fails
		// here and is not clicked.
		assertTrue(screen.findViewById(id).getHeight() > 0);
		click(screen, id);
	}

	/** The child row of a laid-out list that shows the text. */
	protected static View childWith(ListView list, String text) {
		View[] found = new View[1];
		waitFor(() -> {
			// Laying out on every poll turns newly loaded adapter data into children, and only
			// those children are searched.
			layOut(list);
			for (int n = 0; n < list.getChildCount(); n++) {
				if (texts(list.getChildAt(n)).contains(text)) {
					found[0] = list.getChildAt(n);
					return true;
				}
			}
			return false;
		});
		return found[0];
	}
}
