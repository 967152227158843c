/*
 * Covers the "me" tab logged out and logged in, nickname editing, the avatar picked from the
 * album, cropped and uploaded, failure toasts after screens are left, next-page retries in the
 * collection, and the rows or empty notes of the user's own lists. login, post, start, nextStarted
 * and the waits come from AppTest, and login("") stands for logged out. meTab and loggedInMeTab
 * open the fourth tab. loggedInMeTab also waits for the nickname and the server's 120x90 avatar.
 * list, assertRows and assertNone start a list screen and count only rows, leaving out header and
 * footer views. Several tests depend on seeded server data: nickname "小明", topic and notice
 * titles, and per-device collections.
 */
package com.tortemex.chb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortemex.chb.fragment.MyCollectionFragment;
import com.tortemex.chb.fragment.NoticeListFragment;
import com.tortemex.chb.untils.ClientInfoConfig;
import com.tortemex.chb.untils.DeviceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

/** The "me" tab, nickname, avatar and the user's own lists. */
public class UserTest extends AppTest {

	@Test
	public void meTabOffersLoginWhenLoggedOutAndShowsTheUserWhenLoggedIn() throws Exception {
		View me = meTab(start(MainActivity.class, null));
		assertEquals(View.VISIBLE, me.findViewById(R.id.mLoginRegisterLL).getVisibility());
		assertEquals(View.GONE, me.findViewById(R.id.mNickName).getVisibility());
		// Logged out, each of the three rows opens LoginActivity with flag 0 instead of its list;
		// nextStarted is taken after every click so each intent is checked on its own.
		for (int row : new int[] { R.id.my_flexible_rl, R.id.my_collection_rl, R.id.my_notice_rl }) {
			click(me.findViewById(row));
			Intent login = nextStarted();
			assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
			assertEquals(0, login.getIntExtra("flag", -1));
		}
		// Settings open even when logged out.
		click(me.findViewById(R.id.mUserCenterSet));
		assertEquals(SetActivity.class.getName(), nextStarted().getComponent().getClassName());

		login("1");
		// A new MainActivity after login, so the tab starts from the logged-in state.
		MainActivity main = start(MainActivity.class, null);
		View user = loggedInMeTab(main);
		assertEquals(View.GONE, user.findViewById(R.id.mLoginRegisterLL).getVisibility());
		assertEquals(View.VISIBLE, user.findViewById(R.id.mReadPoint).getVisibility());
		Class<?>[] opened = { MyFlexibleActivity.class, MyCollectionActivity.class, NoticeActivity.class };
		int[] rows = { R.id.my_flexible_rl, R.id.my_collection_rl, R.id.my_notice_rl };
		for (int i = 0; i < rows.length; i++) {
			click(user.findViewById(rows[i]));
			assertEquals(opened[i].getName(), nextStarted().getComponent().getClassName());
		}

		// Logged out (in Settings), the tab hides the user and the new-notice dot again.
		login("");
		// Going to the first tab and back shows the me tab again; user still refers to main's
		// decor view, which meTab returns every time.
		click(main.findViewById(R.id.tab_rb_1));
		meTab(main);
		assertEquals(View.VISIBLE, user.findViewById(R.id.mLoginRegisterLL).getVisibility());
		// assertNotEquals accepts both GONE and INVISIBLE for the dot.
		assertNotEquals(View.VISIBLE, user.findViewById(R.id.mReadPoint).getVisibility());
	}

	@Test
	public void nicknameRefusesEmptyAndSavesBackToTheMeTab() throws Exception {
		login("1");
		View me = loggedInMeTab();
		click(me.findViewById(R.id.mNickName));
		// As in a new process that opens this screen first: nothing has bound the store yet.
		Field store = ClientInfoConfig.class.getDeclaredField("sInstance");
		store.setAccessible(true);
		// The first null is the receiver, which is allowed because sInstance is static.
		store.set(null, null);
		// The intent is the one the nickname click recorded.
		ModifyNickActivity nick = start(ModifyNickActivity.class, nextStarted());
		// The save button is the first child the screen put in the right bar slot.
		View save = ((ViewGroup) nick.findViewById(R.id.layout_nav_item_right)).getChildAt(0);
		EditText field = (EditText) nick.findViewById(R.id.nick_et);
		// Both the empty and the blank value must be refused, so the check trims before testing.
		for (String empty : new String[] { "", "  " }) {
			field.setText(empty);
			click(save);
			assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		}
		field.setText("大明");
		click(save);
		waitFor(() -> "大明".equals(server.nickname("1")));
		// The predicate accepts any intent, so this takes whichever screen is started next;
		// show_tab 3 is the fourth tab, the me tab.
		Intent main = waitForStarted(i -> true);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(3, main.getIntExtra("show_tab", -1));
		// The refused ones were never sent: their reply (缺少参数) would have been a toast.
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	// NATIVE graphics, as the start: decodeFile runs there through the build's --add-opens java.base/java.io.
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void avatarFromTheAlbumIsCroppedTurnedUploadedAndShown() throws Exception {
		login("1");
		MainActivity main = start(MainActivity.class, null);
		View me = loggedInMeTab(main);
		ImageView icon = (ImageView) me.findViewById(R.id.icon_show_tv);
		File picture = new File(main.getExternalFilesDir(null), "picked.jpg");
		// 40 wide and 20 high, tagged as turned by 90 degrees, so the avatar shown afterwards must
		// measure 20x40 if the app applies the tag.
		Bitmap wide = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		wide.eraseColor(0xFF3366CC);
		try (OutputStream out = new FileOutputStream(picture)) {
			wide.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ExifInterface exif = new ExifInterface(picture.getAbsolutePath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		// Kept so the wait below can see the server's avatar change.
		String before = server.avatar("1");

		click(icon);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("手机相册", dialog.getListView().getAdapter().getItem(0).toString());
		assertEquals("相机拍照", dialog.getListView().getAdapter().getItem(1).toString());
		assertEquals("取消", dialog.getListView().getAdapter().getItem(2).toString());
		// Item 0 is the album, as the label checks above show.
		shadowOf(dialog).clickOnItem(0);
		ShadowActivity shadow = shadowOf(main);
		// Robolectric records startActivityForResult without running it, so the test replies with
		// receiveResult and gives the picture's file Uri as the picked data.
		ShadowActivity.IntentForResult album = shadow.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
		assertEquals("image/*", album.intent.getType());
		shadow.receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(Uri.fromFile(picture), crop.intent.getData());
		// The crop reply carries no data.
		shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

		// Both must hold: the server stored a new avatar and the icon shows the turned 20x40
		// picture.
		waitFor(() -> !before.equals(server.avatar("1")) && size(icon.getDrawable()).equals("20x40"));
		// The stored name holds the uid and a number, and the path is under /upload/, which the
		// server serves back from the stored bytes.
		assertTrue(server.avatar("1"), server.avatar("1").matches("http://img.user.example/upload/avatar_1_\\d+\\.png"));
		// The worker that sent the picture ends with the reply.
		waitFor(() -> Thread.getAllStackTraces().values().stream()
				.noneMatch(frames -> Arrays.toString(frames).contains("uploadAvatarRequest")));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void avatarCropSurvivesTheScreenBeingRecreated() throws Exception {
		login("1");
		// A controller is needed so the test can call recreate() later.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		String before = server.avatar("1");
		File picture = new File(main.get().getExternalFilesDir(null), "picked.jpg");
		try (OutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		click(loggedInMeTab(main.get()).findViewById(R.id.icon_show_tv));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult album = shadowOf(main.get()).getNextStartedActivityForResult();
		shadowOf(main.get()).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		ShadowActivity.IntentForResult crop = shadowOf(main.get()).getNextStartedActivityForResult();
		// The screen is made anew while the crop screen is open.
		main.recreate();
		shadowOf(main.get()).callOnActivityResult(crop.requestCode, Activity.RESULT_OK, new Intent());
		// The upload still happens, so the pending crop survived the recreation.
		waitFor(() -> !before.equals(server.avatar("1")));
	}

	@Test
	public void aFailedReplyAfterLeavingIsShown() throws Exception {
		login("1");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		shown(main.get(), 0);
		// Refused before the me tab opens, so the user-centre request fails.
		refuseConnections();
		main.get().findViewById(R.id.tab_rb_4).performClick();
		// Runs the tab's fragment transaction at once, so its request is sent before the activity
		// is destroyed.
		main.get().getSupportFragmentManager().executePendingTransactions();
		main.pause().stop().destroy();
		// The failure toast appears after the screen is gone.
		waitForToast("请求失败");
		// My activities and my collection, left while their first page is asked for.
		Robolectric.buildActivity(MyFlexibleActivity.class).create().start().stop().destroy();
		Robolectric.buildActivity(MyCollectionActivity.class).create().start().stop().destroy();
		// Three toasts in all: the me tab's and one for each list screen left before its reply.
		waitFor(() -> ShadowToast.shownToastCount() == 3);
	}

	@Test
	public void myCollectionAsksForTheSamePageAgainAfterAFailedLoadMore() throws Exception {
		// Collections are stored per device id; ids 301 to 311 give eleven items, a full page of
		// ten and one more.
		String device = DeviceUtils.getDevice(RuntimeEnvironment.getApplication());
		for (int id = 301; id <= 311; id++) {
			post("http://m.newsapp.example/api.php/index/collect", "deviceId", device, "newsId", id + "");
		}
		MyCollectionActivity mine = start(MyCollectionActivity.class, null);
		MyCollectionFragment collection = (MyCollectionFragment) mine.getSupportFragmentManager()
				.findFragmentById(R.id.list_fl);
		// The 2 subtracted are the list's header and footer.
		waitFor(() -> collection.listView.getAdapter().getCount() - 2 == 10);
		refuseConnections();
		collection.onLoadMore();
		waitForToast("请求失败");
		acceptConnections();
		collection.onLoadMore();
		// If the failed next page had advanced the page, the retry would ask for the following,
		// empty page and the count would stay at 10.
		waitFor(() -> collection.listView.getAdapter().getCount() - 2 == 11);
	}

	@Test
	public void myListsShowTheServersRows() throws Exception {
		login("1");
		String device = DeviceUtils.getDevice(RuntimeEnvironment.getApplication());
		// Three news collected on this device; the collection screen must list exactly their
		// titles.
		for (String id : new String[] { "301", "402", "310" }) {
			post("http://m.newsapp.example/api.php/index/collect", "deviceId", device, "newsId", id);
		}
		assertRows(MyFlexibleActivity.class, "我镜头里的春天", "冬日雪景摄影赛");
		assertRows(MyCollectionActivity.class, "丽江古城夜色", "街拍穿搭合集", "川西自驾七日行");
		assertRows(NoticeActivity.class, "欢迎加入", "你的照片被点赞了", "活动结束通知");
	}

	@Test
	public void myListsSayWhenThereAreNone() throws Exception {
		// Registers a new mobile with the code the server recorded for type "1", register.
		post("http://api.example/api.php/index/sendVerify", "type", "1", "mobile", "13600136000");
		post("http://api.example/api.php/user/register", "mobile", "13600136000",
				"captcha", server.codeFor("13600136000", "1"), "password", "pw");
		// login("4") gives a user with no activities and no collections; notices are then checked
		// as user 2.
		login("4");
		assertNone(MyFlexibleActivity.class, "暂无活动");
		assertNone(MyCollectionActivity.class, "暂无收藏");
		login("2");
		assertNone(NoticeActivity.class, "暂无通知");

		// Leaving the notices before the reply arrives is no crash.
		ShadowToast.reset();
		ActivityController<NoticeActivity> notices = Robolectric.buildActivity(NoticeActivity.class).setup();
		// The first toast is the empty-list note from the first load.
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		((NoticeListFragment) notices.get().getSupportFragmentManager().findFragmentById(R.id.list_fl)).onRefresh();
		// The refresh's reply arrives after the screen is destroyed; the second toast shows it was
		// still handled.
		notices.pause().stop().destroy();
		waitFor(() -> ShadowToast.shownToastCount() == 2);
	}

	private static View meTab(MainActivity main) {
		// Returns the whole window's decor view, so later lookups search every view, not only the
		// tab.
		click(main.findViewById(R.id.tab_rb_4));
		return main.getWindow().getDecorView();
	}

	private View loggedInMeTab() throws Exception {
		return loggedInMeTab(start(MainActivity.class, null));
	}

	/** The me tab once the user centre and the avatar (the server's 120x90 picture) are shown. */
	private static View loggedInMeTab(MainActivity main) throws Exception {
		View me = meTab(main);
		TextView name = (TextView) me.findViewById(R.id.mNickName);
		ImageView icon = (ImageView) me.findViewById(R.id.icon_show_tv);
		// size returns "" for any drawable that is not a BitmapDrawable, so the wait holds until
		// the downloaded 120x90 bitmap is set.
		waitFor(() -> name.getVisibility() == View.VISIBLE && "小明".equals(name.getText().toString())
				&& size(icon.getDrawable()).equals("120x90"));
		return me;
	}

	private static String size(Drawable drawable) {
		// null and non-bitmap drawables give "", which never matches a "WxH" value.
		if (!(drawable instanceof BitmapDrawable)) {
			return "";
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		return bitmap.getWidth() + "x" + bitmap.getHeight();
	}

	private <T extends Activity> ListView list(Class<T> type) {
		// Started with an explicit intent for the screen's own class.
		T screen = start(type, new Intent(RuntimeEnvironment.getApplication(), type));
		return (ListView) screen.findViewById(R.id.listview01);
	}

	private <T extends Activity> void assertRows(Class<T> type, String... titles) throws Exception {
		ListView list = list(type);
		waitFor(() -> {
			String shown = allText(list);
			for (String title : titles) {
				if (!shown.contains(title)) {
					return false;
				}
			}
			return true;
		});
		// Header and footer views are excluded, so an extra row fails even when all titles are
		// found.
		assertEquals(titles.length, list.getAdapter().getCount() - list.getHeaderViewsCount()
				- list.getFooterViewsCount());
	}

	private <T extends Activity> void assertNone(Class<T> type, String toast) throws Exception {
		ListView list = list(type);
		// The empty-list toast is waited for first; the list must then hold no rows at all.
		waitForToast(toast);
		assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}
}
