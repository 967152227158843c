/*
 * Drives the photo-activity features: the activity list on main tab 3, an activity's detail screen
 * with its photo rows, picking a picture through crop into upload, and complaining about a photo.
 * Each test checks screen text and started intents, then the likes, photo ids and complaints the
 * ApiServer recorded. Lists are read through openActivityTab and photoList, which wait until the
 * first page is laid out. Where no request must arrive, settle gives one time to show up before
 * the server is checked.
 */
package com.tortemex.chb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.tortemex.chb.fragment.FlexibleFragment;
import com.tortemex.chb.untils.ClientInfoConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/** Photo activities: the list, an activity's photos, uploading and complaining. */
public class FlexibleTest extends AppTest {

	/**
	 * URL prefix of the activities' pictures; list images keep their URL as their view tag.
	 */
	private static final String PIC = "http://img.activity.example/pic/p";

	@Test
	public void activityTabListsActivitiesAndTheDetailShowsPhotosWithLikeCommentAndMenu() throws Exception {
		ListView list = openActivityTab(start(MainActivity.class, null));
		// Position 0 is the pull header, so rows 1 to 3 are the first three activities, and the
		// third is over.
		View first = row(list, 1), second = row(list, 2), over = row(list, 3);
		assertEquals("我镜头里的春天", text(first, R.id.title_01_tv));
		assertEquals("3人参加", text(first, R.id.join_num_tv));
		assertEquals("4张照片", text(first, R.id.pic_num_tv));
		assertEquals(PIC + "5002.png", first.findViewById(R.id.c_three).getTag());
		assertEquals("1人参加", text(second, R.id.join_num_tv));
		assertEquals("1张照片", text(second, R.id.pic_num_tv));
		assertEquals(PIC + "5005.png", second.findViewById(R.id.c_one).getTag());
		// The second activity has one picture, so its other slots get no tag.
		assertNull(second.findViewById(R.id.c_two).getTag());
		assertEquals(View.GONE, first.findViewById(R.id.isOver_iv).getVisibility());
		assertEquals(View.GONE, second.findViewById(R.id.isOver_iv).getVisibility());
		assertEquals(View.VISIBLE, over.findViewById(R.id.isOver_iv).getVisibility());
		// The first row's view reused for the second (one picture): its other pictures go.
		ImageView two = (ImageView) first.findViewById(R.id.c_two);
		// Waits for a real bitmap, so the placeholder seen after reuse is known to be a reset.
		waitFor(() -> two.getDrawable() instanceof BitmapDrawable);
		// Binding the second item into the first row's view puts the loading placeholder back in
		// the slot the second item has no picture for.
		list.getAdapter().getView(2, first, list);
		assertEquals(R.drawable.ic_loading, shadowOf(two.getDrawable()).getCreatedFromResId());

		// Clicking the first activity starts the detail screen with its id and title.
		list.performItemClick(first, 1, list.getItemIdAtPosition(1));
		Intent open = nextStarted();
		assertEquals(FlexibleDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1", open.getStringExtra("aid"));
		assertEquals("我镜头里的春天", open.getStringExtra("title"));

		FlexibleDetailActivity detail = start(FlexibleDetailActivity.class, open);
		final ListView photos = photoList(detail);
		assertEquals("用照片记录你身边的春天，上传即可参与。", text(detail.getWindow().getDecorView(), R.id.desc_tv));
		assertEquals("活动日期：2015-03-01——2030-12-31",
				text(detail.getWindow().getDecorView(), R.id.flexible_time_tv));
		// The newest photo first: 5004 by 小明, 2 likes, no comment.
		View row = row(photos, 2);
		assertEquals("小明", text(row, R.id.name_tv));
		assertEquals("放风筝", text(row, R.id.image_desc_tv));
		assertEquals("赞(2)", text(row, R.id.praise_tv));
		assertEquals("评论(0)", text(row, R.id.commit_tv));

		click(row.findViewById(R.id.praise_tv));
		// Liking is a request; the count is read again from a fresh row view because the list is
		// laid out anew.
		waitFor(() -> {
			// Lets the next frame lay the list out again.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return "赞(3)".equals(text(row(photos, 2), R.id.praise_tv));
		});
		// The server now holds three likes for photo 5004.
		assertEquals(3, server.likes("2", "5004"));

		click(row(photos, 2).findViewById(R.id.commit_tv));
		Intent comments = nextStarted();
		assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("5004", comments.getStringExtra("id"));
		// Comments open for photo 5004 with type "2".
		assertEquals("2", comments.getStringExtra("type"));

		// The complain menu asks a logged-out user to log in first.
		AlertDialog menu = openMenu(row(photos, 2));
		assertArrayEquals(new CharSequence[] { "投诉该照片" }, shadowOf(menu).getItems());
		shadowOf(menu).clickOnItem(0);
		Intent login = nextStarted();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// A login asked for this way carries flag 3.
		assertEquals(3, login.getIntExtra("flag", -1));
	}

	@Test
	public void aFailedLoadMoreAsksForTheSamePageAgain() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		ListView list = openActivityTab(main);
		// The activity tab's fragment is the one tagged "2".
		FlexibleFragment activities = (FlexibleFragment) main.getSupportFragmentManager().findFragmentByTag("2");
		refuseConnections();
		// This load-more fails while connections are refused.
		activities.onLoadMore();
		waitForToast("网络错误，请检查网络");
		acceptConnections();
		activities.onLoadMore();
		// The adapter counts two rows beyond the activities, so six activities means the retried
		// load-more added one to the first page's five.
		waitFor(() -> list.getAdapter().getCount() - 2 == 6);
	}

	@Test
	public void aFailedDetailReplyAfterLeavingTheScreenIsShown() throws Exception {
		refuseConnections();
		// Started, the list asks for its first page; the screen is gone before the reply.
		Robolectric.buildActivity(FlexibleDetailActivity.class, detailIntent()).create().start().stop().destroy();
		// The failure toast still shows although the screen was destroyed.
		waitForToast("请求失败");
	}

	@Test
	public void overActivityRefusesUploadAtTheButton() throws Exception {
		ListView list = openActivityTab(start(MainActivity.class, null));
		// Row 3 is the activity that is over, and its id is "3".
		list.performItemClick(row(list, 3), 3, list.getItemIdAtPosition(3));
		Intent open = nextStarted();
		assertEquals("3", open.getStringExtra("aid"));
		FlexibleDetailActivity detail = start(FlexibleDetailActivity.class, open);
		photoList(detail);
		ImageView button = (ImageView) detail.findViewById(R.id.photo_iv);
		// The over activity shows the upload button's selected icon.
		assertEquals(R.drawable.show_publish_event_icon_selected,
				shadowOf(button.getDrawable()).getCreatedFromResId());

		login("1");
		click(button);
		// The refusal comes at the button even when logged in: no picker dialog opens and nothing
		// is started.
		assertEquals("活动已结束", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(nextStarted());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void uploadPhotoFromAlbumThroughCropToTheActivity() throws Exception {
		login("1");
		// Photo ids of activity 1 before the upload, to compare with the ones after.
		List<String> before = server.photoIds("1");
		ActivityController<FlexibleDetailActivity> controller = Robolectric.buildActivity(
				FlexibleDetailActivity.class, detailIntent()).setup();
		FlexibleDetailActivity detail = controller.get();
		photoList(detail);
		click(detail.findViewById(R.id.photo_iv));
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(new CharSequence[] { "手机相册", "相机拍照", "取消" }, shadowOf(picker).getItems());
		// Item 0 picks from the album.
		shadowOf(picker).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();

		IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		File picture = writePicture("album.png");
		// Answers the album request with the written file's Uri.
		shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture)));
		IntentForResult crop = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop is asked for on the picked file.
		assertEquals(Uri.fromFile(picture), crop.intent.getData());
		// Low on memory, the screen is made again while the crop screen runs; the crop screen
		// answers without a Uri: the picked file is used.
		detail = controller.recreate().get();
		// The crop result is delivered to the new instance, not the one that started the crop.
		shadowOf(detail).callOnActivityResult(crop.requestCode, Activity.RESULT_OK, new Intent());

		// Other started intents are skipped until the upload screen's.
		Intent upload = waitForStarted(i -> i.getComponent() != null
				&& i.getComponent().getClassName().equals(FlexibleUploadActivity.class.getName()));
		assertEquals("1", upload.getStringExtra("aid"));
		String path = upload.getStringExtra("path");
		// The cropped picture is written to a file ending in up.png that is not empty.
		assertTrue(path, path.endsWith("up.png") && new File(path).length() > 0);

		FlexibleUploadActivity screen = start(FlexibleUploadActivity.class, upload);
		((EditText) screen.findViewById(R.id.line_et)).setText("雨后的彩虹");
		// The counter shows the typed length against a limit of 40: five characters give 5/40.
		assertEquals("5/40", text(screen.getWindow().getDecorView(), R.id.text_num_tv));
		click(screen.findViewById(R.id.layout_nav_item_right));
		// The screen finishing marks the upload as done.
		waitFor(screen::isFinishing);
		List<String> ids = server.photoIds("1");
		assertEquals(before.size() + 1, ids.size());
		// The new photo comes first and the earlier ids follow in their old order.
		assertEquals(before, ids.subList(1, ids.size()));
	}

	@Test
	public void uploadWithEmptyTextIsRefusedBeforeAnyRequest() throws Exception {
		login("1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlexibleUploadActivity.class);
		intent.putExtra("aid", "1");
		intent.putExtra("path", writePicture("up.png").getAbsolutePath());
		FlexibleUploadActivity screen = start(FlexibleUploadActivity.class, intent);
		((EditText) screen.findViewById(R.id.line_et)).setText("   ");
		click(screen.findViewById(R.id.layout_nav_item_right));
		assertEquals("请输入描述信息！", ShadowToast.getTextOfLatestToast());
		settle();
		// Activity 1 still has its four photos.
		assertEquals(4, server.photoIds("1").size());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void complainAboutAPhotoSendsItsIdAndTheChosenReasons() throws Exception {
		login("2");
		FlexibleDetailActivity detail = start(FlexibleDetailActivity.class, detailIntent());
		AlertDialog menu = openMenu(row(photoList(detail), 2));
		shadowOf(menu).clickOnItem(0);
		Intent open = nextStarted();
		assertEquals(ComplainActivity.class.getName(), open.getComponent().getClassName());
		// The photo id reaches the complain screen through ClientInfoConfig, not through the
		// intent.
		assertEquals("5004", ClientInfoConfig.getInstance(detail).getPid());

		ComplainActivity complain = start(ComplainActivity.class, open);
		final ListView reasons = (ListView) complain.findViewById(R.id.complain_list);
		// Waits for the adapter to lay out all five reason rows.
		waitFor(() -> reasons.getChildCount() == 5);
		String[] names = complain.getResources().getStringArray(R.array.complain_info);
		for (int i = 0; i < 5; i++) {
			assertEquals(names[i], text(reasons.getChildAt(i), R.id.info_tv));
		}
		// Row 1 is clicked twice and ends unchecked, while rows 0 and 2 end checked.
		for (int i : new int[] { 0, 2, 1, 1 }) {
			click(reasons.getChildAt(i));
		}
		assertTrue(((CheckBox) reasons.getChildAt(0).findViewById(R.id.item_checkbox)).isChecked());
		assertFalse(((CheckBox) reasons.getChildAt(1).findViewById(R.id.item_checkbox)).isChecked());
		assertTrue(((CheckBox) reasons.getChildAt(2).findViewById(R.id.item_checkbox)).isChecked());
		((EditText) complain.findViewById(R.id.desc_et)).setText("与活动无关");
		// The submit button is the first child of the right nav item.
		click(((FrameLayout) complain.findViewById(R.id.layout_nav_item_right)).getChildAt(0));
		waitForToast("投诉成功");
		assertEquals(1, server.complaints().size());
		assertEquals("5004", server.complaints().get(0).get("pid"));
		// The checked rows 0 and 2 are sent as 1,3: one-based and comma-joined.
		assertEquals("1,3", server.complaints().get(0).get("reason"));
		assertEquals("2", server.complaints().get(0).get("uid"));
		assertEquals("与活动无关", server.complaints().get(0).get("detail"));
	}

	@Test
	public void complaintNeedsAReasonOrAText() throws Exception {
		login("2");
		// Stores the photo id as the detail screen's menu would.
		ClientInfoConfig.getInstance(RuntimeEnvironment.getApplication()).setPid("5004");
		ComplainActivity complain = start(ComplainActivity.class, null);
		click(((FrameLayout) complain.findViewById(R.id.layout_nav_item_right)).getChildAt(0));
		assertEquals("请先选择或输入", ShadowToast.getTextOfLatestToast());
		// Lets any request sent by the refused click arrive before checking that there was none.
		settle();
		assertTrue(server.complaints().isEmpty());

		((EditText) complain.findViewById(R.id.desc_et)).setText("重复上传");
		click(((FrameLayout) complain.findViewById(R.id.layout_nav_item_right)).getChildAt(0));
		waitForToast("投诉成功");
		// A text with no reasons sends an empty reason.
		assertEquals("", server.complaints().get(0).get("reason"));
		assertEquals("重复上传", server.complaints().get(0).get("detail"));
	}

	private static ListView openActivityTab(MainActivity main) throws Exception {
		((RadioButton) main.findViewById(R.id.tab_rb_3)).setChecked(true);
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("2") != null
				&& ((FlexibleFragment) main.getSupportFragmentManager().findFragmentByTag("2")).listView != null);
		final ListView list = ((FlexibleFragment) main.getSupportFragmentManager().findFragmentByTag("2")).listView;
		// Seven adapter rows, with rows up to position 3 laid out, means the first page is on
		// screen.
		waitFor(() -> list.getAdapter().getCount() == 7 && list.getLastVisiblePosition() >= 3);
		return list;
	}

	/** The photo list of a detail screen once loaded: pull header, the header text, photo rows. */
	private static ListView photoList(FlexibleDetailActivity detail) throws Exception {
		final ListView list = (ListView) detail.findViewById(R.id.listview01);
		// More than three rows means at least one photo row beyond the pull header and the header
		// text.
		waitFor(() -> list.getAdapter().getCount() > 3 && list.getLastVisiblePosition() >= 2);
		return list;
	}

	private static AlertDialog openMenu(View row) {
		click(row.findViewById(R.id.more_iv));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static Intent detailIntent() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlexibleDetailActivity.class);
		intent.putExtra("aid", "1");
		intent.putExtra("title", "我镜头里的春天");
		return intent;
	}

	private static File writePicture(String name) throws Exception {
		// A small solid 40 by 30 bitmap gives crop and upload a real picture to work on.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(30, 160, 90));
		// Written to the app's cache dir, where the app can read it.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Lets a request the click might have sent reach the server and come back. */
	private static void settle() throws Exception {
		// With no condition to wait for, about half a second of idling and sleeping is given
		// instead.
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
