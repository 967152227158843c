/*
 * Drives the update check and the settings screen: version replies, the APK download with its
 * progress dialog, and the signature check before installing. It also covers the push switch,
 * cache clearing, feedback, about and logout. `server.setVersion` chooses the version and install
 * flag the next check sees, and `signLikeTheApp` makes the downloaded file's signature match the
 * app's. `cancelDownload` holds the ApiServer class lock so the download waits until it is
 * cancelled. Each download test deletes the APK file first, so its length and existence tell what
 * this test wrote.
 */
package com.tortemex.chb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;

import com.igexin.sdk.PushManager;
import com.tortemex.chb.stub.ApiServer;
import com.tortemex.chb.untils.ClientInfoConfig;
import com.tortemex.chb.untils.Constants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.Predicate;

/** Update check and the settings screen. */
public class SettingsTest extends AppTest {

	/**
	 * The same file is fetched directly to compare its bytes with what the app saved.
	 */
	private static final String APK_URL = "http://m.pictorial.example/download/chb.apk";

	private static File apk() {
		return new File(Environment.getExternalStorageDirectory(), "demo.apk");
	}

	/**
	 * The installer is recognised as any started ACTION_VIEW intent.
	 */
	private static final Predicate<Intent> INSTALLER = i -> Intent.ACTION_VIEW.equals(i.getAction());

	/** Makes the downloaded APK read as signed like this app, as a real update is. */
	private static void signLikeTheApp() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		Signature[] signatures = { new Signature("c0ffee") };
		// The installed package and the archive at the download path get the same signature array,
		// so a check comparing them passes.
		pm.getInternalMutablePackageInfo(app.getPackageName()).signatures = signatures;
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = signatures;
		pm.setPackageArchiveInfo(apk().getAbsolutePath(), archive);
	}

	@Test
	public void newerVersionWithInstallOneDownloadsAtStartAndOpensTheInstaller() throws Exception {
		apk().delete();
		signLikeTheApp();
		// A newer version with install flag 1 starts the download right at startup, with no
		// question asked.
		server.setVersion("2", "1");
		start(MainActivity.class, null);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);

		// The installer gets the APK MIME type and the downloaded file's path.
		Intent install = waitForStarted(INSTALLER);
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk().getAbsolutePath(), install.getData().getPath());
		byte[] served;
		try (InputStream in = new URL(APK_URL).openStream()) {
			served = in.readAllBytes();
		}
		// The saved file holds exactly the bytes the server serves.
		assertArrayEquals(served, Files.readAllBytes(apk().toPath()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void startHandsOnNoUnsignedApk() throws Exception {
		apk().delete();
		server.setVersion("2", "1");
		start(MainActivity.class, null);
		// Without `signLikeTheApp` the full 300 KiB file, 307200 bytes, is written, but no
		// installer is started.
		waitFor(() -> apk().length() == 300 * 1024 && !ShadowDialog.getLatestDialog().isShowing());
		assertNull(started(INSTALLER));
	}

	@Test
	public void aCancelledDownloadIsNotInstalled() throws Exception {
		signLikeTheApp();
		server.setVersion("2", "1");
		// The download is cancelled twice: once when it starts at startup and once when it starts
		// from the settings version row.
		cancelDownload(() -> start(MainActivity.class, null));
		SetActivity set = start(SetActivity.class, null);
		cancelDownload(() -> click(set.findViewById(R.id.version_rl)));
	}

	/** Cancels the download that starts before the stand-in serves it, then lets it arrive. */
	private static void cancelDownload(Runnable starts) throws Exception {
		apk().delete();
		ProgressDialog[] bar = new ProgressDialog[1];
		// While the lock is held, the download cannot be served, so the cancel always comes before
		// any data.
		synchronized (ApiServer.class) { // the stand-in's apk() waits for this lock
			starts.run();
			waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
					&& (bar[0] = (ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());
			// The positive button of the progress dialog cancels the download and closes the
			// dialog.
			click(bar[0].getButton(DialogInterface.BUTTON_POSITIVE));
			assertFalse(bar[0].isShowing());
		}
		// Once the lock is released the whole file still reaches the disk.
		waitFor(() -> apk().length() == 300 * 1024);
		// Twenty rounds of 20 ms with an idle each let late progress callbacks run before the
		// check.
		for (int i = 0; i < 20; i++) { // the last progress updates
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A cancelled download starts no installer, even though the file is complete and signed.
		assertNull(started(INSTALLER));
	}

	@Test
	public void newerVersionWithInstallZeroAsksFirst() throws Exception {
		apk().delete();
		// Install flag 0 asks first with a dialog.
		server.setVersion("2", "0");
		start(MainActivity.class, null);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("更新提示", shadowOf(dialog).getTitle().toString());
		assertEquals("下载", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("以后再说", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// Choosing "later" closes the dialog, starts no download and writes no file.
		click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertFalse(dialog.isShowing());
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertFalse(apk().exists());
	}

	@Test
	public void settingsVersionRowSaysUpToDateAndRefusesAnUnsignedApk() throws Exception {
		apk().delete();
		SetActivity set = start(SetActivity.class, null);
		// The server's default version is not newer, so the row says the app is up to date.
		click(set.findViewById(R.id.version_rl));
		waitForToast("当前为最新版本");

		server.setVersion("2", "1");
		click(set.findViewById(R.id.version_rl));
		// Waits until the progress dialog has appeared and closed again, that is until the
		// download has ended.
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d instanceof ProgressDialog && !d.isShowing();
		});
		// The whole APK arrived, but it is not signed as this app: it is not handed on.
		assertEquals(300 * 1024, apk().length());
		assertNull(started(INSTALLER));
	}

	@Test
	public void settingsSwitchCacheFeedbackAboutAndLogout() throws Exception {
		// The cache gets one file of 3 * 512 * 1024 = 1,572,864 bytes, which shows as 1.5MB.
		File cache = new File(Constants.IMAGE_LOADER_CASH);
		cache.mkdirs();
		// Leftover files are removed first, so the size is only this file.
		for (File f : cache.listFiles()) {
			f.delete();
		}
		try (FileOutputStream out = new FileOutputStream(new File(cache, "cached.png"))) {
			out.write(new byte[3 * 512 * 1024]);
		}
		login("1");
		final SetActivity set = start(SetActivity.class, null);
		Switch push = set.findViewById(R.id.mSwitch);
		// Push is on by default, and the logout button shows only while a user is logged in.
		assertTrue(push.isChecked());
		assertEquals(View.VISIBLE, set.findViewById(R.id.uc_btn_logout).getVisibility());
		waitFor(() -> text(set.findViewById(android.R.id.content), R.id.uc_cash_length_tv).equals("1.5MB"));

		// Turning the switch off turns push off in the push SDK.
		click(push);
		assertFalse(PushManager.getInstance().isPushTurnedOn(set));

		click(set.findViewById(R.id.uc_clear_case));
		// Clearing empties both the size text and the cache folder.
		assertEquals("", text(set.getWindow().getDecorView(), R.id.uc_cash_length_tv));
		assertEquals(0, cache.listFiles().length);

		click(set.findViewById(R.id.uc_feedback_case));
		Intent feedbackIntent = nextStarted();
		assertEquals(FeedBackActivity.class.getName(), feedbackIntent.getComponent().getClassName());
		FeedBackActivity feedback = start(FeedBackActivity.class, feedbackIntent);
		((EditText) feedback.findViewById(R.id.mfeedkacket)).setText("图片加载太慢");
		// The send action is the first child of the nav bar's right item.
		click(((ViewGroup) feedback.findViewById(R.id.layout_nav_item_right)).getChildAt(0));
		waitForToast(set.getString(R.string.send_success));
		assertEquals("[图片加载太慢]", server.feedback().toString());
		// Discards the intent that follows sending, so the next `nextStarted` reads the about
		// screen.
		nextStarted();

		click(set.findViewById(R.id.mAboutRl));
		Intent aboutIntent = nextStarted();
		assertEquals(AboutActivity.class.getName(), aboutIntent.getComponent().getClassName());
		AboutActivity about = start(AboutActivity.class, aboutIntent);
		assertEquals(set.getString(R.string.about), text(about.getWindow().getDecorView(), R.id.nav_title_tv));

		click(set.findViewById(R.id.uc_btn_logout));
		assertEquals("", ClientInfoConfig.getInstance(set).getUserId());
		Intent main = nextStarted();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// Logout sends the user back to the main screen on tab 0.
		assertEquals(0, main.getIntExtra("show_tab", -1));

		// A new settings screen shows the switch still off and hides the logout button, so both
		// states were kept.
		SetActivity reopened = start(SetActivity.class, null);
		assertFalse(((Switch) reopened.findViewById(R.id.mSwitch)).isChecked());
		assertEquals(View.INVISIBLE, reopened.findViewById(R.id.uc_btn_logout).getVisibility());
	}

	@Test
	public void feedbackRefusesEmptyText() throws Exception {
		FeedBackActivity feedback = start(FeedBackActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FeedBackActivity.class));
		((EditText) feedback.findViewById(R.id.mfeedkacket)).setText("   ");
		click(((ViewGroup) feedback.findViewById(R.id.layout_nav_item_right)).getChildAt(0));
		assertEquals("请输入描述信息！", ShadowToast.getTextOfLatestToast());
		// Empty feedback starts nothing and sends nothing.
		assertNull(nextStarted());
		assertTrue(server.feedback().isEmpty());
	}
}
