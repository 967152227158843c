/*
 * Exercises the news tab: the column radio group, the rows of the first column (cid 3), paging
 * with the load-more footer and pull-down refresh. It also covers liking rows in the list and in
 * My collection, video rows, and failures while a screen is open or already gone. Rows are read by
 * adapter position through `row`, where 1 is the first data row after the header. Counts subtract
 * 2 for the header and the footer. `loadAllPages` brings a column to its full 12 rows, and
 * `footer` builds the footer view to read its hint text.
 */
package com.tortemex.chb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.VideoView;

import com.tortemex.chb.entities.NewsList;
import com.tortemex.chb.fragment.MyCollectionFragment;
import com.tortemex.chb.fragment.NewsListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


/** The news tab, liking rows, video rows and the list's fault cases. */
public class NewsTest extends AppTest {

	/** Like counts of cid 3's rows 301-312, one per row: they tell the rows apart on screen. */
	private static final String[] LIKES_CID3 = { "2", "9", "16", "23", "7", "14", "21", "5", "12", "19", "3", "10" };

	/**
	 * Pages hold 5 rows, so the first column shows 5, then 10, then 12 after three pages.
	 */
	@Test
	public void newsTabShowsTheColumnsRowsAndPagesUntilAllLoaded() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		RadioGroup columns = (RadioGroup) main.findViewById(R.id.news_column_rg);
		// Each column label is one radio button.
		assertEquals("行\n美\n娱\n讯\n", allText(columns));
		NewsListFragment hang = shown(main, 0);
		ListView list = hang.listView;
		// `row(list, n)` takes an adapter position, so 1 and 2 are the first two news rows.
		View first = row(list, 1), second = row(list, 2);
		assertEquals("川西自驾七日行", text(first, R.id.title_tv));
		assertEquals("赞(2)", text(first, R.id.praise_tv));
		assertEquals(View.GONE, first.findViewById(R.id.tags_tv).getVisibility()); // tag 0
		assertEquals("洱海边的清晨", text(second, R.id.title_tv));
		assertEquals("赞(9)", text(second, R.id.praise_tv));
		View hot = second.findViewById(R.id.tags_tv); // tag 1
		assertEquals(View.VISIBLE, hot.getVisibility());
		// The shadow reports the resource the tag background was loaded from, which identifies the
		// hot drawable.
		assertEquals(R.drawable.ic_state_hot, shadowOf(hot.getBackground()).getCreatedFromResId());

		// Tapping the footer loads the next page while there is one, then says all is loaded; a
		// page that does not get through is asked for again.
		assertEquals(5, list.getAdapter().getCount() - 2);
		refuseConnections();
		// With connections refused, the footer tap shows the network error and the count stays 5,
		// so the next tap asks for page 2 again.
		click(footer(list));
		waitForToast("网络错误，请检查网络");
		acceptConnections();
		click(footer(list));
		waitFor(() -> list.getAdapter().getCount() - 2 > 5);
		assertEquals(10, list.getAdapter().getCount() - 2);
		click(footer(list));
		waitFor(() -> list.getAdapter().getCount() - 2 == 12);
		// After page 3 the footer still offers more. The next tap switches to 已全部加载 at once, with
		// no wait, because the page 3 reply has no next page.
		assertEquals("查看更多", text(footer(list), R.id.xlistview_footer_hint_textview));
		click(footer(list));
		assertEquals("已全部加载", text(footer(list), R.id.xlistview_footer_hint_textview));

		// Pulling down (the list's onRefresh) starts again from page 1.
		hang.onRefresh();
		// A refresh replaces all 12 rows with page 1's 5 and resets the footer hint.
		waitFor(() -> list.getAdapter().getCount() - 2 == 5);
		assertEquals("查看更多", text(footer(list), R.id.xlistview_footer_hint_textview));

		// The other columns are cid 4, 8 and 10.
		String[] firstTitles = { "春季淡妆教程", "电影节红毯瞬间", "城市地铁新线开通" };
		// Index i is the radio button, and `shown(main, i)` returns the fragment of the column it
		// checked.
		for (int i = 1; i <= 3; i++) {
			((RadioButton) columns.getChildAt(i)).setChecked(true);
			assertEquals(firstTitles[i - 1], text(row(shown(main, i).listView, 1), R.id.title_tv));
		}
	}

	@Test
	public void likeANewsRowInTheListAndInMyCollection() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		ListView list = shown(main, 0).listView;
		View first = row(list, 1);
		first.findViewById(R.id.praise_tv).performClick();
		// Binds another row with a fresh view before the reply arrives. The reply must still
		// update the liked row's own view and not the one bound last.
		list.getAdapter().getView(3, null, list); // another row binds before the reply
		// A freshly liked row shows full-width parentheses, 赞（3）, while bound rows show 赞(3).
		waitFor(() -> allText(list).contains("赞（"));
		assertEquals(3, server.likes("1", "301"));
		assertEquals(allText(list), "赞（3）", text(first, R.id.praise_tv));
		// Rebinding the same view shows 3 in the bound format, so the new count was kept with the
		// item itself.
		list.getAdapter().getView(1, first, list); // bound again, the row stays liked
		assertEquals("赞(3)", text(first, R.id.praise_tv));

		// My collection (newest first: 303, 302), collected through the detail screen.
		for (String[] news : new String[][] { { "302", "洱海边的清晨" }, { "303", "徒步雨崩村" } }) {
			// Collecting 302 and then 303 puts 303 at the top of the newest-first collection.
			Intent intent = new Intent(main, ImageDetailActivity.class).putExtra("newsId", news[0])
					.putExtra("title", news[1]);
			View detail = start(ImageDetailActivity.class, intent).getWindow().getDecorView();
			waitFor(() -> detail.findViewById(R.id.collection_tv) != null);
			ShadowToast.reset();
			click(detail.findViewById(R.id.collection_tv));
			waitForToast("收藏成功");
		}
		MyCollectionActivity mine = start(MyCollectionActivity.class,
				new Intent(main, MyCollectionActivity.class));
		ListView collection = ((MyCollectionFragment) mine.getSupportFragmentManager()
				.findFragmentById(R.id.list_fl)).listView;
		waitFor(() -> collection.getLastVisiblePosition() >= 2);
		View top = row(collection, 1);
		// News 303 has 16 likes, the third entry of LIKES_CID3.
		assertEquals("赞(16)", text(top, R.id.praise_tv));
		top.findViewById(R.id.praise_tv).performClick();
		collection.getAdapter().getView(2, null, collection); // another row binds before the reply
		waitFor(() -> allText(collection).contains("赞（"));
		assertEquals(17, server.likes("1", "303"));
		assertEquals(allText(collection), "赞（17）", text(top, R.id.praise_tv));

		// A like that does not get through says so.
		refuseConnections();
		// Row 2 of the collection is 302; its like fails, and the server keeps its 9.
		click(row(collection, 2).findViewById(R.id.praise_tv));
		waitForToast("点赞失败");
		assertEquals(9, server.likes("1", "302"));
	}

	@Test
	public void videoRowPicturePlaysItsUrl() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		shown(main, 0);
		((RadioButton) ((RadioGroup) main.findViewById(R.id.news_column_rg)).getChildAt(1)).setChecked(true);
		// The second column is cid 4, and its second row is news 402.
		View video = row(shown(main, 1).listView, 2); // 402, type 7
		assertEquals("街拍穿搭合集", text(video, R.id.title_tv));
		// The picture of a video row starts VideoPlayActivity instead of the detail.
		click(video.findViewById(R.id.h_one));
		Intent intent = nextStarted();
		assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());

		VideoPlayActivity play = start(VideoPlayActivity.class, intent);
		assertEquals("街拍穿搭合集", text(play.getWindow().getDecorView(), R.id.nav_title_tv));
		VideoView view = (VideoView) play.findViewById(R.id.video_view);
		// The shadow records the URI given to the VideoView, and isPlaying shows that playback was
		// started.
		assertEquals("http://video.news.example/video/n402.mp4", shadowOf(view).getVideoURIString());
		assertTrue(view.isPlaying());
	}

	@Test
	public void lastPageLoadsNoMoreAndARefusedConnectionSaysNetworkError() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		NewsListFragment hang = shown(controller.get(), 0);
		ListView list = loadAllPages(hang);

		// With no next page, load-more sends nothing (it would fail now) and says all is loaded.
		refuseConnections();
		ShadowToast.reset();
		// With no next page, onLoadMore changes the footer without a wait and sends nothing, so no
		// toast comes from it.
		hang.onLoadMore();
		assertEquals("已全部加载", text(footer(list), R.id.xlistview_footer_hint_textview));
		hang.onRefresh();
		waitForToast("网络错误，请检查网络");
		// The sleep and the idle give a second toast the chance to appear; a count of 1 shows that
		// only the refresh failed.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(12, list.getAdapter().getCount() - 2); // the shown rows stay

		// Leaving the screen before a failing reply arrives is no crash.
		hang.onRefresh();
		controller.pause().stop().destroy();
		// The second toast comes from the refresh's reply, which arrives after the screen is
		// destroyed.
		waitFor(() -> ShadowToast.shownToastCount() == 2);
	}

	@Test
	public void aRecreatedColumnLoadsAndOpensItsRows() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		shown(controller.get(), 0);
		// `recreate` builds a new activity and new fragments, so the list is looked up again from
		// the new activity.
		controller.recreate();
		ListView list = shown(controller.get(), 0).listView;
		assertEquals("川西自驾七日行", text(row(list, 1), R.id.title_tv));
		list.performItemClick(row(list, 1), 1, 0);
		// `started` picks, from the started intents, one that carries a newsId.
		assertEquals("301", started(i -> i.hasExtra("newsId")).getStringExtra("newsId"));
	}

	@Test
	public void rowsOfAllTenTypesLayOutTwiceAndScroll() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		NewsListFragment hang = shown(main, 0);
		ListView list = loadAllPages(hang);
		// Lays the list out and runs the pending work before scrolling, so rows get their real
		// size.
		list.requestLayout();
		shadowOf(Looper.getMainLooper()).idle();
		// Down and up again, so every row's view is laid out, scrapped and reused.
		for (int pass = 0; pass < 2; pass++) {
			for (int k = 0; k < 12; k++) {
				// Pass 0 walks rows 0 to 11 and pass 1 walks them back: k = 0 gives row 11.
				int i = pass == 0 ? k : 11 - k;
				// The selection is i + 1 because position 0 is the header.
				list.setSelection(i + 1);
				shadowOf(Looper.getMainLooper()).idle();
				View shown = row(list, i + 1);
				// Each row has a distinct like count, so a wrong or stale row shows up here.
				assertEquals("row " + i, "赞(" + LIKES_CID3[i] + ")", text(shown, R.id.praise_tv));
				// The title must match the item at the same position, which catches a reused view
				// that kept old data.
				assertEquals(((NewsList) list.getItemAtPosition(i + 1)).getTitle(), text(shown, R.id.title_tv));
				assertPicturesHaveWidth("row " + i, shown);
			}
		}
	}

	/** Every shown picture of the row has room on screen. */
	private static void assertPicturesHaveWidth(String row, View view) {
		// Hidden views and everything under them are skipped, so a row type that hides a picture
		// does not fail.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof ImageView) {
			// The failure message names the row and the picture's resource entry.
			assertTrue(row + " " + view.getResources().getResourceEntryName(view.getId()), view.getWidth() > 0);
		}
		// The loop runs only for view groups, and each child is checked in turn.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			assertPicturesHaveWidth(row, ((ViewGroup) view).getChildAt(i));
		}
	}

	/** Loads pages 2 and 3 of the column (12 rows; the reply for page 3 has nextpage null). */
	private static ListView loadAllPages(NewsListFragment column) throws Exception {
		ListView list = column.listView;
		// Each call waits for its page before the next call, so the count goes 5, then 10, then
		// 12.
		column.onLoadMore();
		waitFor(() -> list.getAdapter().getCount() - 2 == 10);
		column.onLoadMore();
		waitFor(() -> list.getAdapter().getCount() - 2 == 12);
		return list;
	}

	/** The list's load-more footer. */
	private static View footer(ListView list) {
		// The last adapter position is the load-more footer.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}
}
