/*
 * Starts MainActivity, waits for the news list to fill, prints the title bar, the tab and column
 * labels and the visible rows, and saves a PNG of the whole window under target. It then checks
 * the title, a like count in the rows and the four tabs. It checks that the fourth tab adds one
 * item to the right bar slot and that the second tab removes it again. The last checks cover the
 * activity stack, the analytics record, the connectivity check with and without a network, and
 * leaving with two back presses. The no-network step must come after the online check, because the
 * connectivity shadow stays switched off for the rest of the test.
 */
package com.tortemex.chb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): the launcher screen against the stand-in API, printed and saved as a
 * screenshot.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

	@Test
	public void launcherShowsTheNewsTabAndTheOtherTabs() throws Exception {
		final MainActivity main = start(MainActivity.class, null);
		final View root = main.getWindow().getDecorView();
		// Both counts are needed: adapter items show that data arrived, and child views show that
		// rows are laid out, which the printing loop and the screenshot read.
		waitFor(() -> {
			ListView list = (ListView) root.findViewById(R.id.listview01);
			return list != null && list.getAdapter().getCount() > 2 && list.getChildCount() > 2;
		});
		ListView list = (ListView) root.findViewById(R.id.listview01);
		StringBuilder rows = new StringBuilder();
		// Only laid-out children are printed, so the like-count check below sees just the rows on
		// screen.
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.append(allText(list.getChildAt(i)).replace('\n', ' ').trim()).append('\n');
		}
		System.out.println("=== first screen ===\nbar: " + text(root, R.id.nav_title_tv)
				+ "\ntabs: " + allText(root.findViewById(R.id.tab_rg_menu)).replace('\n', ' ')
				+ "\ncolumns: " + allText(root.findViewById(R.id.news_column_rg)).replace('\n', ' ')
				+ "\nrows:\n" + rows);
		File shot = new File("target/start-screen.png");
		// The bitmap takes the decor view's laid-out size, and with NATIVE graphics draw renders
		// real pixels; a zero width or height would make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target folder must exist or
		// FileOutputStream throws.
		FileOutputStream out = new FileOutputStream(shot);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + shot.getAbsolutePath());

		assertEquals("凤凰画报", text(root, R.id.nav_title_tv));
		assertTrue(rows.toString(), rows.toString().contains("赞("));
		// Index 3 is the fourth tab and index 1 the second; the group must hold exactly these four
		// buttons.
		RadioGroup tabs = (RadioGroup) root.findViewById(R.id.tab_rg_menu);
		assertEquals(4, tabs.getChildCount());
		// The "me" tab puts the settings item on the bar.
		((RadioButton) tabs.getChildAt(3)).setChecked(true);
		assertEquals("我的", text(root, R.id.nav_title_tv));
		// The right slot has one child on the fourth tab and none after switching away, so the
		// item follows the tab that is shown.
		assertEquals(1, ((FrameLayout) root.findViewById(R.id.layout_nav_item_right)).getChildCount());
		((RadioButton) tabs.getChildAt(1)).setChecked(true);
		assertEquals(0, ((FrameLayout) root.findViewById(R.id.layout_nav_item_right)).getChildCount());
		// BaseActivity's services ran: the activity stack, analytics, the connectivity check.
		assertEquals(main, BaseActivity.getTopActivity());
		// The MobclickAgent on this class path records "resume " plus the activity's simple class
		// name.
		assertTrue(MobclickAgent.events().contains("resume MainActivity"));
		assertTrue(main.isConnectingToInternet());
		// Without a network it says so, also when asked for no toast.
		shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertFalse(main.isConnectingToInternet(false));
		// Back twice within 3 s exits.
		main.onBackPressed();
		// Both presses run back to back, so no time passes between them: the first only shows the
		// toast and the second finishes.
		assertEquals("再按一次将退出程序", ShadowToast.getTextOfLatestToast());
		assertTrue(!main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}
