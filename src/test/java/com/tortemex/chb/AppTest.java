package com.tortemex.chb;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tortemex.chb.db.DBController;
import com.tortemex.chb.fragment.MyCollectionFragment;
import com.tortemex.chb.fragment.TopicDetailFragment;
import com.tortemex.chb.stub.ApiServer;
import com.tortemex.chb.untils.AppUtils;
import com.tortemex.chb.untils.ClientInfoConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Runs the app under Robolectric (the real MyApplication and manifest) against a fresh stand-in
 * API server, reached through the JVM's http proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {

	protected ApiServer server;

	@Before
	public void startServer() throws Exception {
		server = ApiServer.start();
		BaseActivity.sActivityStack.clear();
		// Singletons that outlive a test's activities start afresh, as in a new process.
		for (Class<?> c : new Class<?>[] { MyCollectionFragment.class, TopicDetailFragment.class,
				DBController.class }) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		// So does the last click AppUtils remembers: the clock restarts in every test.
		Field last = AppUtils.class.getDeclaredField("sLastClickTime");
		last.setAccessible(true);
		last.setLong(null, -1);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected void login(String uid) {
		ClientInfoConfig.getInstance(RuntimeEnvironment.getApplication()).setUserId(uid);
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = intent == null ? Robolectric.buildActivity(type)
				: Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}

	protected <T extends Activity> T start(Intent intent, Class<T> type) {
		return start(type, intent);
	}

	/** Runs the main looper, letting background requests finish, until the condition holds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15_000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Waits until a toast with this text has been shown. */
	protected static void waitForToast(final String text) throws Exception {
		waitFor(() -> ShadowToast.showedToast(text));
	}

	protected static void click(View view) {
		// OnSingleClickListener ignores a click that follows the last one too soon.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The row view at a list position (the pull header counts; it may have scrolled away). */
	protected static View row(ListView list, int position) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		assertNotNull("position " + position + " is not laid out", row);
		return row;
	}

	/** Points the proxy at a closed port of this machine: connections are refused. */
	protected static void refuseConnections() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
		}
	}

	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Every TextView text under root, in layout order. */
	protected static String allText(View root) {
		StringBuilder out = new StringBuilder();
		collect(root, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
