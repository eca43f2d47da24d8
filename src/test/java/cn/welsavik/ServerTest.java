package cn.welsavik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.pojo.Member;
import cn.welsavik.service.impl.MemberQueryServiceImpl;

import org.junit.After;
import org.junit.Before;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Runs each test against a fresh stand-in server on a free port, which the app's settings then name. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

	/** The location stand-in's fix, read from these system properties; cleared after each test. */
	private static final String[] LOCATION = { "bdlocation.lat", "bdlocation.lng", "bdlocation.province", "bdlocation.city",
			"bdlocation.district", "bdlocation.street" };

	private StubServer server;
	protected final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() {
		// native graphics look up their java.nio and FileDescriptor classes once, on the first thread to need them,
		// through one unguarded global JNIEnv: two app threads decoding pictures at once (decodeFile goes through a
		// FileDescriptor) can swap it mid-lookup and abort the JVM ("JniConstants: Class not found: java/nio/..."),
		// so one buffer copy makes that lookup here, on the test thread, before the app has threads
		if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
			Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8).copyPixelsToBuffer(ByteBuffer.allocate(1));
		}
		// the host's clock starts in 1970; the app's dates (ages, today) read it
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		server = StubServer.start(0);
		System.setProperty("server", "http://127.0.0.1:" + server.port());
	}

	@After
	public void stopServer() {
		server.stop();
		for (String key : LOCATION) {
			System.clearProperty(key);
		}
	}

	/** Gives the location stand-in a fix in the seed's city. */
	protected static void locateInSeedCity() {
		System.setProperty("bdlocation.lat", "22.4871");
		System.setProperty("bdlocation.lng", "113.919");
		System.setProperty("bdlocation.province", "广东省");
		System.setProperty("bdlocation.city", "深圳市");
		System.setProperty("bdlocation.district", "南山区");
		System.setProperty("bdlocation.street", "海湾路");
	}

	/** Logs the member in as the log-in screen does, keeping him as the app's current member. */
	protected void logIn(String userName, String password) {
		CommonConstant.MEMBER_INFO = new MemberQueryServiceImpl(context).queryMemberInfo(login(userName, password));
	}

	protected static Member login(String userName, String password) {
		Member member = new Member();
		member.setUserName(userName);
		member.setPassword(password);
		return member;
	}

	/** Runs the main looper until the condition holds: the app's calls run on their own threads and post back. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs the steps and answers the addresses of the connections they opened on the main thread. */
	protected static List<URI> connectionsOnMainThread(Runnable steps) {
		// a connection asks the proxy selector on the thread that opens it
		List<URI> onMain = new CopyOnWriteArrayList<URI>();
		Thread main = Thread.currentThread();
		ProxySelector system = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				if (Thread.currentThread() == main) {
					onMain.add(uri);
				}
				return Collections.singletonList(Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			steps.run();
		} finally {
			ProxySelector.setDefault(system);
		}
		return onMain;
	}

	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Starts a screen with the intent its caller built. */
	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Starts the screen an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T start(Intent intent) {
		try {
			return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	protected static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	protected static void click(View root, int id) {
		root.findViewById(id).performClick();
	}

	protected static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	/** Where the view's top lies in its window. */
	protected static int top(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return at[1];
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
