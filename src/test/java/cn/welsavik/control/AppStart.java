/*
 * Drives the app through its screens as a user would and records each one. run() sets the location
 * system properties only where none are given, then calls follow() twice with the package's launch
 * intent. follow() builds and sets up the activity named by each intent's component. It hands the
 * guide screen to throughTheGuide() and every other screen to runUntilItMovesOn(), then continues
 * with whatever intent that screen started, stopping when none was. Every screen and guide page
 * passes through picture(), which renders the decor view off-screen and numbers each PNG with the
 * shared shot counter, so the files sort in the order the screens were seen.
 */
package cn.welsavik.control;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

import cn.welsavik.ServerTest;
import cn.welsavik.control.activity.WelcomeActivity;
import cn.welsavik.zan_society.R;

import android.support.v4.view.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs the app in its host: with the stand-in server up and the location stand-in given a fix in the seed's
 * city, launches the app by its launcher intent twice (a first start, then a later one), lets the app's
 * threads and main looper run, follows each screen the app goes to, prints its name and saves a picture of it
 * under target/app-start/. Not part of the tests: run it with {@code mvn test -Dtest=AppStart}.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends ServerTest {

	/** How long a screen is left to run before it is pictured, unless it goes on to another one sooner. */
	private static final long SCREEN_MILLIS = 8000;

	/**
	 * Relative path, so it resolves against the working directory of the test run; run() creates
	 * it with mkdirs() before the first picture is written.
	 */
	private final File dir = new File("target/app-start");
	/**
	 * Counts pictures across both starts and is never reset, so the later start's files continue
	 * the numbering; the pre-increment in picture() makes the first file 01.
	 */
	private int shot;

	@Test
	public void run() throws Exception {
		// setIfAbsent keeps any value given with -D on the command line, so a run can use another
		// location without changing this code.
		setIfAbsent("bdlocation.lat", "22.4871");
		setIfAbsent("bdlocation.lng", "113.919");
		setIfAbsent("bdlocation.province", "广东省");
		setIfAbsent("bdlocation.city", "深圳市");
		setIfAbsent("bdlocation.district", "南山区");
		setIfAbsent("bdlocation.street", "海湾路");
		dir.mkdirs();
		System.out.println("== first start");
		follow(launcher());
		System.out.println("== later start");
		// Both launches run in the same test method, so whatever the first one stored through the
		// app's context is still there for the second.
		follow(launcher());
	}

	private Intent launcher() {
		// Null when the package declares no launcher activity, in which case follow() returns at
		// once without any picture.
		return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
	}

	/** Follows the screens from this intent on until one stays without going anywhere. */
	private void follow(Intent intent) throws Exception {
		while (intent != null) {
			// setup() takes the activity through create, start, post-create, resume and visible,
			// so its views exist before it is waited on or drawn.
			Activity screen = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
			// The guide is the one screen that waits for its user, so waiting on it would only run
			// out the clock; it is driven by hand instead.
			if (screen instanceof WelcomeActivity) {
				intent = throughTheGuide(screen);
			} else {
				intent = runUntilItMovesOn(screen);
			}
		}
	}

	/** Lets the screen run until it starts another one (given back) or its time is up (null). */
	private Intent runUntilItMovesOn(Activity screen) throws Exception {
		// Wall-clock deadline rather than looper time, because the app's own threads run in real
		// time and post their replies to the main looper.
		long end = System.currentTimeMillis() + SCREEN_MILLIS;
		// peek leaves the started intent queued, so the get after the picture can still take it;
		// the loop ends as soon as one appears.
		while (System.currentTimeMillis() < end && shadowOf(screen).peekNextStartedActivity() == null) {
			ShadowLooper.idleMainLooper();
			// The short sleep gives background threads real time to post work before the looper is
			// idled again.
			Thread.sleep(50);
		}
		// Drawn once, after the wait, so the picture shows the screen as it was when it moved on
		// or when its 8 s ran out.
		picture(screen, "");
		// Null when nothing was started in time, which ends the loop in follow().
		return shadowOf(screen).getNextStartedActivity();
	}

	/** The guide waits for its user: each page is pictured, and the last page's button taken. */
	private Intent throughTheGuide(Activity guide) throws Exception {
		ViewPager pager = (ViewPager) guide.findViewById(R.id.welcome_pager);
		// Pages are visited by index from 0 but named from 1, so page 0 becomes suffix -1.
		for (int page = 0; page < pager.getAdapter().getCount(); page++) {
			// false skips the scroll animation, so the page is in place after a single idle of the
			// looper.
			pager.setCurrentItem(page, false);
			ShadowLooper.idleMainLooper();
			picture(guide, "-" + (page + 1));
		}
		// After the loop the pager is already on its last page, where this button is.
		guide.findViewById(R.id.welcome_start_btn).performClick();
		ShadowLooper.idleMainLooper();
		// Null when the click starts nothing, which also ends follow().
		return shadowOf(guide).getNextStartedActivity();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
		// getComponent() is null for an implicit intent, so every intent followed here must name
		// its class.
		return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
	}

	private void picture(Activity screen, String suffix) throws IOException {
		View root = screen.getWindow().getDecorView();
		DisplayMetrics metrics = screen.getResources().getDisplayMetrics();
		// Nothing puts this window on a real screen, so it is measured and laid out by hand;
		// EXACTLY forces the full display width and height.
		root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
		// ARGB_8888 together with the native graphics mode on the class gives a real rendering of
		// the views.
		Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// %02d pads the counter so names sort in order up to 99; for example, shot 3 taken on
		// guide page 2 is named 03-WelcomeActivity-2.png.
		File file = new File(dir, String.format("%02d-%s%s.png", ++shot, screen.getClass().getSimpleName(), suffix));
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(screen.getClass().getName() + suffix + " -> " + file.getPath());
	}

	private static void setIfAbsent(String key, String value) {
		if (System.getProperty(key) == null) {
			System.setProperty(key, value);
		}
	}
}
