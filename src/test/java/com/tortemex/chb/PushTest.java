/*
 * Feeds the app the input that comes from outside and checks what it keeps. Push messages arrive
 * as broadcasts and become notifications. A share callback screen opens and closes. DBController
 * stores Module rows. `push` sends a broadcast and runs the main looper, so its effects can be
 * asserted right after. `module` and `rows` build and read back Module rows in a sorted,
 * order-independent form.
 */
package com.tortemex.chb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.tortemex.chb.db.DBController;
import com.tortemex.chb.entities.Module;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What reaches the app from outside and what it keeps: push, share callback, local store. */
public class PushTest extends AppTest {

	/** Sends a message the way the push SDK does: a broadcast to the app's receiver action. */
	private static void push(Application app, Intent extras) {
		// `setPackage` limits delivery to this app's receivers, and the idle runs the receiver
		// before `push` returns.
		Intent intent = new Intent("com.igexin.sdk.action.MESSAGE").setPackage(app.getPackageName());
		intent.putExtras(extras);
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pushMessagePostsANotificationOpeningTheItem() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowNotificationManager notifications = shadowOf(
				(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// Action 10002 carries only a client id and posts no notification.
		push(app, new Intent().putExtra("action", 10002).putExtra("clientid", "cid-1"));
		assertEquals(0, notifications.size());

		// Each case holds the push type, the item id, the screen expected to open and the extra
		// that carries the id.
		String[][] cases = { { "1", "301", ImageDetailActivity.class.getName(), "newsId" },
				{ "2", "2", TopicDetailActivity.class.getName(), "tid" },
				{ "3", "1", FlexibleDetailActivity.class.getName(), "aid" } };
		for (String[] c : cases) {
			// The payload is JSON built from the case and sent as UTF-8 bytes under "payload".
			String json = "{\"id\":\"" + c[1] + "\",\"type\":\"" + c[0] + "\",\"title\":\"标题" + c[0]
					+ "\",\"description\":\"描述" + c[0] + "\"}";
			push(app, new Intent().putExtra("action", 10001)
					.putExtra("payload", json.getBytes(StandardCharsets.UTF_8)));
			// Every push uses notification id 1, so each one replaces the last, and
			// getNotification(1) reads the newest.
			Notification n = notifications.getNotification(1);
			assertNotNull(c[0], n);
			assertEquals("标题" + c[0], n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
			assertEquals("描述" + c[0], n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			// The saved intent of the content PendingIntent is the screen a tap opens.
			Intent opens = shadowOf(n.contentIntent).getSavedIntent();
			assertEquals(c[2], opens.getComponent().getClassName());
			assertEquals(c[1], opens.getStringExtra(c[3]));
			assertEquals("标题" + c[0], opens.getStringExtra("title"));
		}
		// A type the app has no screen for opens the app.
		push(app, new Intent().putExtra("action", 10001).putExtra("payload",
				"{\"id\":\"9\",\"type\":\"4\",\"title\":\"新版\",\"description\":\"\"}".getBytes(StandardCharsets.UTF_8)));
		Notification n = notifications.getNotification(1);
		assertEquals("新版", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void shareCallbackScreenFinishes() {
		Application app = RuntimeEnvironment.getApplication();
		// The intent targets the activity by class name, and resolveActivity checks that the
		// manifest declares it under that name.
		Intent intent = new Intent().setClassName(app.getPackageName(), app.getPackageName() + ".WXEntryActivity")
				.putExtra("_wxapi_command_type", 2);
		assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
		WXEntryActivity entry = start(WXEntryActivity.class, intent);
		// The screen finishes while it starts, so it is already finishing when `start` returns.
		assertTrue(entry.isFinishing());
	}

	private static Module module(String id, String title) {
		Module m = new Module();
		m.id = id;
		m.title = title;
		return m;
	}

	private static List<String> rows(DBController db) {
		List<String> out = new ArrayList<>();
		for (Module m : db.queryAll()) {
			out.add(m.id + ":" + m.title);
		}
		// Natural order puts "3:行" before "4:美" and "8:娱".
		out.sort(null);
		return out;
	}

	@Test
	public void localStoreInsertsUpdatesByIdAndLists() throws Exception {
		// A new process: the singleton is bound to this test's application.
		DBController db = DBController.getInstance(RuntimeEnvironment.getApplication());

		// `newOrUpdate` is keyed by id, so the second id 3 replaces the title instead of adding a
		// row.
		db.newOrUpdate(module("3", "行"));
		assertEquals(Arrays.asList("3:行"), rows(db));
		db.newOrUpdate(module("3", "行摄"));
		assertEquals(Arrays.asList("3:行摄"), rows(db));
		// The list form inserts 4 and 8, and sets id 3 back to 行.
		db.newOrUpdate(new ArrayList<>(Arrays.asList(module("4", "美"), module("8", "娱"), module("3", "行"))));
		assertEquals(Arrays.asList("3:行", "4:美", "8:娱"), rows(db));
	}
}
