/*
 * Covers the topic tab, a topic's detail screen and its news rows against the test server. The
 * first test computes the expected like total of topic 1 from the server, checks the first two
 * topic rows and follows a click to the detail screen. It starts that screen with the captured
 * intent, checks its header and first five rows, and follows a news click. The other two tests
 * refuse connections to check that a failed first load, page or refresh shows a toast, keeps
 * existing rows and can be retried. A second topic opened over a stopped first one must show only
 * its own rows. openTopicTab and topic are shared helpers.
 */
package com.tortemex.chb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.tortemex.chb.fragment.TopicDetailFragment;
import com.tortemex.chb.fragment.TopicFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


/** Topics: the topic tab, a topic's detail screen and its rows. */
public class TopicTest extends AppTest {

	/**
	 * News ids whose likes (type "1", news) add up to the count topic 1's row shows; if the list
	 * differs from the topic's news, the expected total is wrong.
	 */
	private static final String[] TOPIC_1_NEWS = { "301", "302", "305", "308", "401", "1001" };

	@Test
	public void topicTabListsTopicsAndOpensATopicAndItsNews() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		final ListView topics = openTopicTab(main);
		// The visible-position condition makes sure the rows read by position below are laid out.
		waitFor(() -> topics.getAdapter().getCount() > 2 && topics.getLastVisiblePosition() >= 2);
		int likes = 0;
		for (String id : TOPIC_1_NEWS) {
			likes += server.likes("1", id);
		}
		// Position 0 is the pull header; the first topic row follows it.
		View row = row(topics, 1);
		assertEquals("最美旅途", text(row, R.id.name_tv));
		assertEquals("赞(" + likes + ")", text(row, R.id.praise_tv));
		assertEquals("动起来的画报", text(row(topics, 2), R.id.name_tv));

		// Position 1 is the first topic because the pull header takes position 0.
		topics.performItemClick(row, 1, topics.getItemIdAtPosition(1));
		// Robolectric only records started activities, so the test starts the detail screen itself
		// from this intent, carrying tid and title.
		Intent open = nextStarted();
		assertEquals(TopicDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1", open.getStringExtra("tid"));
		assertEquals("最美旅途", open.getStringExtra("title"));

		TopicDetailActivity detail = start(TopicDetailActivity.class, open);
		View root = detail.getWindow().getDecorView();
		final ListView list = (ListView) root.findViewById(R.id.listview01);
		// Pull header, the topic's header, then the first page of five news rows.
		waitFor(() -> list.getAdapter().getCount() > 7 && list.getLastVisiblePosition() >= 2);
		assertEquals("最美旅途", text(root, R.id.nav_title_tv));
		assertEquals("跟着镜头走遍山川湖海，这里收录了编辑部最爱的旅行画报。", text(root, R.id.desc_tv));
		StringBuilder titles = new StringBuilder();
		ListAdapter adapter = list.getAdapter();
		// Positions 2 to 6 are the five news rows after the two headers; getView with a null
		// convertView inflates each row anew, so rows below the visible area are read too.
		for (int i = 2; i < 7; i++) {
			titles.append(allText(adapter.getView(i, null, list)));
		}
		// Types 1, 2, 5, 8 and 2, each row in its own layout.
		for (String title : new String[] { "川西自驾七日行", "洱海边的清晨", "敦煌莫高窟一日", "西藏纳木错星空",
				"春季淡妆教程" }) {
			assertTrue(titles.toString(), titles.toString().contains(title));
		}

		// Position 2 is the first news row, id 301, the first of TOPIC_1_NEWS.
		list.performItemClick(row(list, 2), 2, list.getItemIdAtPosition(2));
		Intent news = nextStarted();
		assertEquals(ImageDetailActivity.class.getName(), news.getComponent().getClassName());
		assertEquals("301", news.getStringExtra("newsId"));
		assertEquals("川西自驾七日行", news.getStringExtra("title"));
	}

	@Test
	public void refusedConnectionSaysTheNetworkFailed() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		// Refused after the news tab's first load, so only the topic tab's first request fails.
		refuseConnections();
		// Resetting makes the later wait for exactly two toasts count only the failed first load
		// and the failed next page.
		ShadowToast.reset();
		ListView topics = openTopicTab(main);
		waitForToast("网络错误，请检查网络");
		assertEquals(0, topics.getAdapter().getCount() - topics.getHeaderViewsCount()
				- topics.getFooterViewsCount());

		// Back on line, a next page that does not get through is asked for again.
		acceptConnections();
		// Tag "1" is the tag openTopicTab uses to find the same fragment.
		TopicFragment fragment = (TopicFragment) main.getSupportFragmentManager().findFragmentByTag("1");
		fragment.onRefresh();
		// The 2 subtracted are the pull header and footer; 10 is a full first page.
		waitFor(() -> topics.getAdapter().getCount() - 2 == 10);
		refuseConnections();
		fragment.onLoadMore();
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		acceptConnections();
		fragment.onLoadMore();
		// Eleven rows show that the retried next page delivered the row the failed request missed.
		waitFor(() -> topics.getAdapter().getCount() - 2 == 11);
	}

	@Test
	public void aFailedRefreshKeepsTheRowsAndASecondTopicShowsItsOwn() throws Exception {
		// Built through a controller so the first screen can later be paused and stopped; setup()
		// runs create, start and resume.
		ActivityController<TopicDetailActivity> first = Robolectric.buildActivity(TopicDetailActivity.class,
				topic("1", "最美旅途")).setup();
		TopicDetailFragment fragment = (TopicDetailFragment) first.get().getSupportFragmentManager()
				.findFragmentById(R.id.list_fl);
		ListView list = fragment.listView;
		// Three non-news items (pull header, topic header, footer) leave five rows for topic 1's
		// first page.
		waitFor(() -> list.getAdapter().getCount() - 3 == 5);
		// A refresh that does not get through keeps the shown rows.
		refuseConnections();
		fragment.onRefresh();
		waitForToast("请求失败");
		assertEquals(5, list.getAdapter().getCount() - 3);
		acceptConnections();

		// A second topic opened over the first shows its own rows (the last is type 10).
		first.pause().stop();
		TopicDetailActivity second = start(TopicDetailActivity.class, topic("2", "动起来的画报"));
		ListView other = (ListView) second.findViewById(R.id.listview01);
		// Topic 2 has three news rows, so positions 2 to 4 hold them and getView(4) is the last
		// one.
		waitFor(() -> other.getAdapter().getCount() - 3 == 3);
		assertEquals("综艺录制花絮", text(other.getAdapter().getView(4, null, other), R.id.title_tv));
	}

	/**
	 * Builds the extras the topic tab's click sets, so a detail screen can be opened without going
	 * through the tab.
	 */
	private static Intent topic(String tid, String title) {
		return new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class)
				.putExtra("tid", tid).putExtra("title", title);
	}

	/**
	 * The wait covers both the fragment being added under tag "1" and its listView being set,
	 * which the check shows can still be null.
	 */
	private ListView openTopicTab(MainActivity main) throws Exception {
		((RadioButton) main.findViewById(R.id.tab_rb_2)).setChecked(true);
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("1") != null
				&& ((TopicFragment) main.getSupportFragmentManager().findFragmentByTag("1")).listView != null);
		return ((TopicFragment) main.getSupportFragmentManager().findFragmentByTag("1")).listView;
	}
}
