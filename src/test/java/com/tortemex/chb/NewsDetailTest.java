/*
 * Drives the news picture detail, its like, collect, comment and share menu, and the comment list
 * through Robolectric, against the `server` that AppTest provides. Each test starts screens with
 * the shared helpers and polls with waitFor for replies that arrive later. It then checks both
 * what the screen shows and what the server recorded. `newsIntent` and `commentIntent` rebuild the
 * extras a news row and the detail's comment count send, so a screen can be opened directly.
 * `detail` must be used before looking up detail views, because it waits until those views exist.
 */
package com.tortemex.chb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privira.pulltorefresh.widget.XListView;
import com.privira.pulltorefresh.widget.XListViewHeader;
import com.tortemex.chb.fragment.CommnetListFragment;
import com.tortemex.chb.untils.DeviceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The news detail and its comments. */
public class NewsDetailTest extends AppTest {

	@Test
	public void aRowOpensTheDetailPagerWhoseTapTogglesTheBars() throws Exception {
		// Position 1 is the first news row, because position 0 of the list is its pull-to-refresh
		// header. Subtracting the first visible position turns that adapter position into a child
		// index; with position 0 visible, the row is child 1.
		ListView list = shown(start(MainActivity.class, null), 0).listView;
		list.performItemClick(list.getChildAt(1 - list.getFirstVisiblePosition()), 1, 0);
		// `nextStarted` only returns the intent the click sent, so the detail is started
		// separately by `detail(intent)`.
		Intent intent = nextStarted();
		assertEquals(ImageDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("301", intent.getStringExtra("newsId"));
		assertEquals("川西自驾七日行", intent.getStringExtra("title"));

		View root = detail(intent);
		// The index reads current page plus one over the pager count: 1/2 for the first of two
		// pictures.
		assertEquals("1/2", text(root, R.id.text_photo_detail_index));
		assertEquals("川西自驾七日行", text(root, R.id.text_photo_detail_title));
		assertEquals("川西自驾七日行 · 远景1", text(root, R.id.text_photo_detail_message));
		ViewPager pager = (ViewPager) root.findViewById(R.id.viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		// The index and the message are asserted right after setCurrentItem, so the page change
		// must update them without a wait.
		pager.setCurrentItem(1);
		assertEquals("2/2", text(root, R.id.text_photo_detail_index));
		assertEquals("川西自驾七日行 · 近景2", text(root, R.id.text_photo_detail_message));

		// A tap on the picture hides the top bar and the menu and shows the bottom index; another
		// brings them back.
		View picture = pager.getChildAt(0).findViewById(R.id.image);
		click(picture);
		assertEquals(View.INVISIBLE, root.findViewById(R.id.rel_top).getVisibility());
		assertEquals(View.GONE, root.findViewById(R.id.menu_ll).getVisibility());
		assertEquals(View.VISIBLE, root.findViewById(R.id.bottom_tag_ll).getVisibility());
		assertEquals("2/2", text(root, R.id.bottom_tag_index));
		click(picture);
		assertEquals(View.VISIBLE, root.findViewById(R.id.rel_top).getVisibility());
		assertEquals(View.VISIBLE, root.findViewById(R.id.menu_ll).getVisibility());
		assertEquals(View.GONE, root.findViewById(R.id.bottom_tag_ll).getVisibility());
	}

	@Test
	public void detailLikesCollectsOpensCommentsAndShares() throws Exception {
		// Opens the detail straight from the intent, without going through the list.
		View root = detail(newsIntent("301", "川西自驾七日行"));
		// The detail writes the count in full-width parentheses, while list rows write 赞(2) with
		// ASCII ones.
		assertEquals("赞（2）", text(root, R.id.praise_tv));
		click(root.findViewById(R.id.praise_tv));
		// The new count appears only after the server answers, so the test polls. The server's
		// count for ("1", "301") has then gone from 2 to 3.
		waitFor(() -> text(root, R.id.praise_tv).equals("赞（3）"));
		assertEquals(3, server.likes("1", "301"));
		// A second like is refused by the server (104), and the detail says so.
		click(root.findViewById(R.id.praise_tv));
		waitForToast("已赞过");
		assertEquals(3, server.likes("1", "301"));

		// Collections are checked under the device id from DeviceUtils, so the test reads the same
		// id the screen sends.
		String device = DeviceUtils.getDevice(RuntimeEnvironment.getApplication());
		// The same view toggles: the first click collects and the second removes the collection.
		click(root.findViewById(R.id.collection_tv));
		waitForToast("收藏成功");
		assertTrue(server.collected(device, "301"));
		click(root.findViewById(R.id.collection_tv));
		waitForToast("已取消收藏");
		assertFalse(server.collected(device, "301"));

		assertEquals("评论（2）", text(root, R.id.comment_num_tv));
		click(root.findViewById(R.id.comment_num_tv));
		// The comment screen gets the news id under "id" and type "1", the same extras that
		// `commentIntent` builds.
		Intent comments = nextStarted();
		assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("301", comments.getStringExtra("id"));
		assertEquals("1", comments.getStringExtra("type"));

		click(root.findViewById(R.id.share_tv));
		// Share wraps an ACTION_SEND in a chooser, so the real intent is read from EXTRA_INTENT.
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("川西自驾七日行", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("川西自驾七日行"));

		// Replies that come after the screen is left are still handled.
		ActivityController<ImageDetailActivity> left = Robolectric.buildActivity(ImageDetailActivity.class,
				newsIntent("302", "洱海边的清晨")).setup();
		// The decor view is kept so that views can still be read and clicked around the screen's
		// destroy.
		View gone = left.get().getWindow().getDecorView();
		// The menu views exist only once the detail has filled in; clicking before that would find
		// null.
		waitFor(() -> gone.findViewById(R.id.collection_tv) != null);
		gone.findViewById(R.id.praise_tv).performClick();
		gone.findViewById(R.id.collection_tv).performClick();
		// Both the like request and the collect request are still in flight when the screen is
		// destroyed.
		left.pause().stop().destroy();
		// News 302 starts with 9 likes, so 10 shows the like reply was applied after destroy. The
		// toast shows the collect reply was handled too.
		waitFor(() -> ShadowToast.showedToast("收藏成功") && server.likes("1", "302") == 10);
		// The sleep and the idle let any callback still queued run inside this test, so a crash in
		// it fails here and not in a later test.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPictureTextLongerThanFiveLinesScrolls() throws Exception {
		// News 1003's second picture has a message longer than five lines and its first has not.
		// The native graphics mode gives the message real text layout, which the line count
		// depends on.
		View root = detail(newsIntent("1003", "暴雨后的城市"));
		TextView message = (TextView) root.findViewById(R.id.text_photo_detail_message);
		ViewPager pager = (ViewPager) root.findViewById(R.id.viewpager);
		pager.setCurrentItem(1);
		assertTrue(message.getMovementMethod() instanceof ScrollingMovementMethod);
		// Going back removes the scrolling method again, so it is chosen anew on every page
		// change.
		pager.setCurrentItem(0);
		assertNull(message.getMovementMethod());
	}

	@Test
	public void commentsListNoneAndPostingNeedsTextAndLogin() throws Exception {
		// `setup()` creates, starts and resumes the screen, and the controller is kept so the test
		// can destroy it later.
		ActivityController<CommentActivity> comments = Robolectric.buildActivity(CommentActivity.class,
				commentIntent("301")).setup();
		CommentActivity withComments = comments.get();
		XListView list = commentList(withComments);
		// Position 0 is the header and positions 1 and 2 are the two comments, so a last visible
		// position of 2 means both are laid out.
		waitFor(() -> list.getLastVisiblePosition() >= 2);
		String rows = allText(list);
		// Each row reads as the name, a newline, the comment text and a newline.
		assertTrue(rows, rows.contains("老王\n明年也想去\n") && rows.contains("阿花\n风景太美了！\n"));
		// The XListView adapter wraps the data with a header and a footer, hence the minus 2.
		assertEquals(2, list.getAdapter().getCount() - 2);
		// Leaving the comments before a failing reply arrives is no crash.
		refuseConnections();
		ShadowToast.reset();
		((CommnetListFragment) withComments.getSupportFragmentManager().findFragmentById(R.id.list_fl)).onRefresh();
		comments.pause().stop().destroy();
		// The failure toast still appears after destroy, so the late reply is handled without a
		// crash.
		waitForToast("请求失败");
		acceptConnections();

		// 302 has none (103): the list stays empty and the input area shows.
		CommentActivity none = start(CommentActivity.class, commentIntent("302"));
		XListView empty = commentList(none);
		// Position 0 of the wrapped adapter is the pull-to-refresh header. Its visible height
		// drops to 0 when the refresh ends, which is the only sign that the empty reply was
		// handled.
		XListViewHeader header = (XListViewHeader) ((HeaderViewListAdapter) empty.getAdapter()).getView(0, null, empty);
		waitFor(() -> header.getVisibleHeight() == 0); // the refresh has ended
		assertEquals(0, empty.getAdapter().getCount() - 2);
		assertEquals(View.VISIBLE, none.findViewById(R.id.part02_fl).getVisibility());

		EditText input = (EditText) none.findViewById(R.id.input_et);
		View send = none.findViewById(R.id.send_bt);
		// Text of spaces only counts as empty.
		input.setText("  ");
		click(send);
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		input.setText("想去看看");
		click(send); // logged out: log in first, flag 2
		Intent login = nextStarted();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(2, login.getIntExtra("flag", 0));
		// Nothing is posted before login.
		assertTrue(server.comments("1", "302").isEmpty());

		// After login the same text is sent again without retyping it.
		login("1");
		click(send);
		waitForToast("评论成功");
		assertEquals(List.of("想去看看"), server.comments("1", "302"));
		// The list reloads with the new comment as its single row.
		waitFor(() -> empty.getAdapter().getCount() - 2 == 1 && empty.getLastVisiblePosition() >= 1);
		assertTrue(allText(empty).contains("小明\n想去看看\n"));
	}

	/** Starts the detail with this intent and waits until the detail fragment shows. */
	private View detail(Intent intent) throws Exception {
		// The decor view also holds the views that fragments add.
		View root = start(ImageDetailActivity.class, intent).getWindow().getDecorView();
		waitFor(() -> root.findViewById(R.id.text_photo_detail_index) != null);
		return root;
	}

	/** The extras a news row puts (NewsListFragment.goDetailActivity). */
	private static Intent newsIntent(String newsId, String title) {
		return new Intent(RuntimeEnvironment.getApplication(), ImageDetailActivity.class)
				.putExtra("newsId", newsId).putExtra("title", title);
	}

	/** The extras the detail's comment count puts. */
	private static Intent commentIntent(String newsId) {
		// Putting the extras through a Bundle gives the same extras as separate putExtra calls.
		Bundle extras = new Bundle();
		extras.putString("id", newsId);
		extras.putString("type", "1");
		return new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtras(extras);
	}

	/**
	 * The comment fragment sits in R.id.list_fl, and its listView field is read directly.
	 */
	private static XListView commentList(CommentActivity activity) {
		return ((CommnetListFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.list_fl)).listView;
	}
}
