/*
 * Base for the app's Robolectric tests. Before each test it starts a new ApiServer and resets app
 * statics as a new process would have them, then tests drive activities on the paused main looper.
 * Work on background threads is awaited by waitFor, which alternately idles the looper and polls a
 * condition; waitForToast, waitForStarted and shown build on it. The JVM http proxy port decides
 * where app requests go, so refuseConnections and acceptConnections switch between a dead port and
 * the server.
 */
package com.tortemex.chb;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tortemex.chb.db.DBController;
import com.tortemex.chb.fragment.NewsListFragment;
import com.tortemex.chb.stub.ApiServer;
import com.tortemex.chb.untils.AppUtils;
import com.tortemex.chb.untils.ClientInfoConfig;
import com.tortemex.chb.untils.OauthSign;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

/**
 * Runs the app under Robolectric (the real MyApplication and manifest) against a fresh stand-in
 * API server, reached through the JVM's http proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {

	/**
	 * Made new before each test and stopped after it; subclasses read its state to check what the
	 * requests did.
	 */
	protected ApiServer server;

	@Before
	public void startServer() throws Exception {
		server = ApiServer.start();
		// Activities left over from an earlier test would otherwise stay in the shared stack.
		BaseActivity.sActivityStack.clear();
		// The store's singleton outlives a test's activities: it starts afresh, as in a new process.
		for (Field f : DBController.class.getDeclaredFields()) {
			// Any static field of DBController's own type is taken as the singleton, whatever its
			// name; nulling it makes the next use build a new one.
			if (f.getType() == DBController.class) {
				f.setAccessible(true);
				f.set(null, null);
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
		// A null intent lets Robolectric build the activity with its default intent; setup() runs
		// it through create, start and resume and makes it visible.
		ActivityController<T> controller = intent == null ? Robolectric.buildActivity(type)
				: Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}

	/** Runs the main looper, letting background requests finish, until the condition holds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The 15 second deadline is wall-clock time, since background requests run on real threads
		// while the looper's clock is virtual.
		long end = System.currentTimeMillis() + 15_000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			// The condition is checked only after an idle, so results posted to the main thread
			// have already been handled when it runs.
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// Gives background threads time to progress before the next idle.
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
		// Runs what the click posted before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The row view at a list position (the pull header counts; it may have scrolled away). */
	protected static View row(ListView list, int position) {
		// Only laid-out rows are children, indexed from the first visible position: with first
		// visible 0, position 2 is child 2.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		assertNotNull("position " + position + " is not laid out", row);
		return row;
	}

	/** Points the proxy at a closed port of this machine: connections are refused. */
	protected static void refuseConnections() throws Exception {
		// Port 0 picks a free port, and closing the socket at the end of the block leaves nothing
		// listening there.
		try (ServerSocket socket = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
		}
	}

	/** Points the proxy back at the stand-in server. */
	protected void acceptConnections() {
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The first started intent that matches, skipping those before it; null when none has. */
	protected static Intent started(Predicate<Intent> matches) {
		// Each call pops the next started intent, so the ones that do not match are consumed and
		// gone for later calls.
		for (Intent i = nextStarted(); i != null; i = nextStarted()) {
			if (matches.test(i)) {
				return i;
			}
		}
		return null;
	}

	/** Runs the looper until a matching intent has been started. */
	protected static Intent waitForStarted(Predicate<Intent> matches) throws Exception {
		// A one-element array carries the result out of the lambda, which can only read
		// effectively final locals.
		Intent[] found = new Intent[1];
		waitFor(() -> (found[0] = started(matches)) != null);
		return found[0];
	}

	/** The news column at this position once its first page is on screen. */
	protected static NewsListFragment shown(MainActivity main, int position) throws Exception {
		// The news tab is the fragment tagged "0"; its pager's pages carry the tags
		// FragmentPagerAdapter gives them.
		Fragment news = main.getSupportFragmentManager().findFragmentByTag("0");
		String tag = "android:switcher:" + R.id.news_pager + ":" + position;
		waitFor(() -> {
			Fragment f = news.getChildFragmentManager().findFragmentByTag(tag);
			// A last visible position of 2 or more means rows past the pull header were laid out,
			// so the first page has arrived.
			return f != null && ((NewsListFragment) f).listView.getLastVisiblePosition() >= 2;
		});
		return (NewsListFragment) news.getChildFragmentManager().findFragmentByTag(tag);
	}

	/** Sets up server state as another client would: a signed form POST through the proxy. */
	protected static void post(String url, String... fields) throws Exception {
		List<NameValuePair> pairs = new ArrayList<>();
		// Fields are read as name, value pairs; an odd count would read past the end of the array.
		for (int i = 0; i < fields.length; i += 2) {
			pairs.add(new BasicNameValuePair(fields[i], fields[i + 1]));
		}
		// The signature covers the fields added so far and is sent as one more field.
		pairs.add(new BasicNameValuePair("oauth_signature", OauthSign.getOauthSignatureKey(url, pairs)));
		StringBuilder body = new StringBuilder();
		for (NameValuePair pair : pairs) {
			// Only the values are URL-encoded; the names go as they are.
			body.append(body.length() > 0 ? "&" : "").append(pair.getName()).append('=')
					.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		try (InputStream in = connection.getInputStream()) {
			String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			// An errno of 100 in the reply counts as success; anything else fails the test with
			// the reply as its message.
			assertTrue(reply, reply.contains("\"errno\":100"));
		}
	}

	/** Every TextView text under root, in layout order. */
	protected static String allText(View root) {
		StringBuilder out = new StringBuilder();
		collect(root, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// A view that is not visible is skipped along with everything under it.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			// Texts are appended depth first, each followed by a newline.
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
