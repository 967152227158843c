/*
 * Settings screen: it toggles push delivery, shows and clears the image cache, opens the feedback
 * and about screens, logs out, and checks for app updates. The update check posts signed device
 * and version details and compares the returned official id with the local version code. It then
 * either downloads at once or asks first. The download writes demo.apk to external storage and
 * drives a horizontal progress dialog through the progress listener. At 100 percent it hands the
 * file to the package installer, but only if the file's package name and signatures match this
 * app. exitDownload and precent are shared between the dialog's cancel button and the progress
 * callback.
 */
package com.tortemex.chb;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.privira.AppException;
import com.privira.net.Request;
import com.privira.net.callback.FileCallback;
import com.privira.net.callback.IProgressListener;
import com.privira.net.callback.JsonCallback;
import com.tortemex.chb.entities.VersionEntity;
import com.tortemex.chb.ui.NavgationbarView;
import com.tortemex.chb.ui.OnSingleClickListener;
import com.tortemex.chb.untils.ClientInfoConfig;
import com.tortemex.chb.untils.Constants;
import com.tortemex.chb.untils.DeviceUtils;
import com.tortemex.chb.untils.FileSizeUtil;
import com.tortemex.chb.untils.OauthSign;
import com.privira.utilities.TextUtil;
import com.privira.utilities.Trace;
import com.tortemex.chb.untils.VersionUtils;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 设置
 * 
 */
public class SetActivity extends BaseActivity {

	private Context mActivity;
	// 下载对话框
	private ProgressDialog pBar;
	// 当前进度
	private int precent = 0;
	private Switch mSwitch;
	private NavgationbarView navgationbar;
	private TextView uc_cash_length_tv;
	private double cash_length;

	@Override
	public void setContentView() {
		setContentView(R.layout.act_set);
	}

	@Override
	public void initData() {
		mActivity = this;
	}

	@Override
	protected void onResume() {

		super.onResume();
		showCacheSize();
	}

	/**
	 * Measures the cache on a background thread and posts the label update back with
	 * runOnUiThread, because views may only be changed on the UI thread. A size of exactly 0.0
	 * leaves the label blank instead of showing 0.0MB.
	 */
	private void showCacheSize() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				cash_length = FileSizeUtil.getFileOrFilesSize(
						Constants.IMAGE_LOADER_CASH, FileSizeUtil.SIZETYPE_MB);
				Trace.d(cash_length + "缓存大小");
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (cash_length == 0.0) {
							uc_cash_length_tv.setText("");
						} else {
							uc_cash_length_tv.setText(cash_length + "MB");
						}
					}
				});

			}
		}).start();
	}

	@Override
	public void initViews() {
		navgationbar = (NavgationbarView) findViewById(R.id.navgationbar);
		navgationbar.setTitle(getString(R.string.set));
		navgationbar.setBackItem(this);
		mSwitch = (Switch) findViewById(R.id.mSwitch);
		uc_cash_length_tv = (TextView) findViewById(R.id.uc_cash_length_tv);
		View uc_clear_case = findViewById(R.id.uc_clear_case);
		View uc_feedback_case = findViewById(R.id.uc_feedback_case);
		View mAboutRl = findViewById(R.id.mAboutRl);
		// The switch takes PushManager's current state before the listener is attached, so this
		// initial setChecked does not call turnOnPush or turnOffPush.
		if (PushManager.getInstance().isPushTurnedOn(mActivity)) {
			mSwitch.setChecked(true);
		} else {
			mSwitch.setChecked(false);
		}
		mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					PushManager.getInstance().turnOnPush(SetActivity.this);
				} else {
					PushManager.getInstance().turnOffPush(SetActivity.this);
				}

			}
		});
		uc_clear_case.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void onSingleClick(View v) {
				// Clears both the memory and disk caches of the ImageLoader and blanks the size
				// label directly instead of measuring again; the next onResume measures the cache
				// afresh.
				ImageLoader.getInstance().clearMemoryCache();
				ImageLoader.getInstance().clearDiscCache();
				uc_cash_length_tv.setText("");
			}
		});
		uc_feedback_case.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				startActivity(new Intent(mActivity, FeedBackActivity.class));
			}
		});
		findViewById(R.id.version_rl).setOnClickListener(
				new OnSingleClickListener() {
					@Override
					public void onSingleClick(View v) {
						checkVersion();
					}

				});
		TextView version_tv = (TextView) findViewById(R.id.version_tv);
		String version = VersionUtils.getVersion(mActivity);
		version_tv.setText("当前版本 " + version);
		mAboutRl.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				startActivity(new Intent(mActivity, AboutActivity.class));
			}
		});
		Button loginOut_bt = (Button) findViewById(R.id.uc_btn_logout);
		String uid = ClientInfoConfig.getInstance(mActivity).getUserId();
		// The logout button shows only when a user id is stored; INVISIBLE still keeps its space
		// in the layout.
		if (TextUtil.isValidate(uid)) {
			loginOut_bt.setVisibility(View.VISIBLE);
		} else {
			loginOut_bt.setVisibility(View.INVISIBLE);
		}

		loginOut_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logging out only stores an empty user id and returns to MainActivity on tab 0;
				// no server request is made here.
				ClientInfoConfig.getInstance(mActivity).setUserId("");
				Intent intent = new Intent(mActivity, MainActivity.class);
				intent.putExtra("show_tab", 0);
				startActivity(intent);
			}
		});
	}

	protected void checkVersion() {
		String url = "http://api.example/api.php/index/checkVersion";
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// os is sent as the fixed string 1, and version is the numeric version code, not the
		// display version shown on screen.
		NameValuePair osPair = new BasicNameValuePair("os", "1");
		NameValuePair platformPair = new BasicNameValuePair("platform", Build.MODEL);
		NameValuePair oscodePair = new BasicNameValuePair("oscode",
				Build.VERSION.RELEASE);
		NameValuePair deviceIdPair = new BasicNameValuePair("deviceId",
				DeviceUtils.getDevice(mActivity));
		NameValuePair versionPair = new BasicNameValuePair("version",
				VersionUtils.getVersionCode(mActivity) + "");
		params.add(osPair);
		params.add(platformPair);
		params.add(oscodePair);
		params.add(deviceIdPair);
		params.add(versionPair);
		// The signature covers the five pairs above and is computed before oauth_signature is
		// appended.
		String signatureKey = OauthSign.getOauthSignatureKey(url, params);
		params.add(new BasicNameValuePair("oauth_signature", signatureKey));
		Request mRequest = new Request(url, Request.RequestMethod.POST);
		mRequest.setUrlEncodedFormEntity(params);
		mRequest.setCallback(new JsonCallback<VersionEntity>() {
			@Override
			public void onSuccess(VersionEntity versionEntity) {
				// Any errno other than 100 ends the callback silently, with no toast.
				if (versionEntity.getErrno() != 100)
					return;
				int versionCode = VersionUtils.getVersionCode(mActivity);
				String offical = versionEntity.getInfo().getOfficialid();
				// officialid is parsed as an int and compared with the local version code. For
				// example, local 12 against server 13 means an update, while 13 against 13 shows
				// the up-to-date toast.
				if (versionCode < Integer.parseInt(offical)) {
					final String apkUrl = versionEntity.getInfo().getUrl();
					final String info = versionEntity.getInfo()
							.getExplanation();
					// An install value of 1 skips the dialog and starts the download at once; any
					// other value asks the user first.
					if (versionEntity.getInfo().getInstall().equals("1")) {
						exitDownload = false;
						downloadApk(apkUrl);
					} else {
						showNoticeDialog(apkUrl, info);
					}
				} else {
					Toast.makeText(mActivity, "当前为最新版本", Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void onFailure(AppException exception) {
				Toast.makeText(mActivity, getString(R.string.request_failed), Toast.LENGTH_SHORT)
						.show();
			}
		}.setReturnClass(VersionEntity.class));
		mRequest.execute();
	}

	private void showNoticeDialog(final String apkUrl, String info) {
		// 构造对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle("更新提示");
		builder.setMessage(info);
		// 更新
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				exitDownload = false;
				downloadApk(apkUrl);
				dialog.dismiss();
			}
		});
		// 稍后更新
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create();
		builder.show();
	}

	/**
	 * Set true by the dialog's cancel button and reset to false before each download starts; it is
	 * read only when progress reaches 100 percent.
	 */
	private boolean exitDownload = false;

	public void downloadApk(final String url) {
		pBar = new ProgressDialog(mActivity);
		pBar.setMessage("正在下载中...");
		pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pBar.setProgressDrawable(getResources().getDrawable(
				R.drawable.progress_horizontal));
		pBar.setMax(100);
		// Back cannot dismiss the dialog; it closes only through a failure callback or on
		// completion.
		pBar.setCancelable(false);
		pBar.setButton("取消下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int i) {
				exitDownload = true;
			}
		});
		pBar.show();
		// Fixed file name at the external storage root; installApk reads the same path, so the two
		// names must match.
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ File.separator + "demo.apk";
		Request request = new Request(url);
		// 设置需要的请求头
		request.addHeader("Content-Type", "*/*");
		request.setCallback(new FileCallback() {
			// 成功回调
			@Override
			public void onSuccess(String path) {
				Trace.d(path);
			}

			// 失败回调
			@Override
			public void onFailure(AppException exception) {
				Trace.e(exception.getMessage());
				pBar.cancel();
				Toast.makeText(mActivity, "下载失败", Toast.LENGTH_SHORT).show();
			}
		}.setPath(path));
		// IProgressListener 用来设置进度条, 进度条更新后会回调onProgressUpdate方法
		request.setProgressListener(new IProgressListener() {
			@Override
			public void onProgressUpdate(int curPos, int contentLength) {
				Trace.d("downloading: " + curPos + "/" + contentLength);
				// Doubles avoid integer division, and the int cast truncates. For example, 512 of
				// 1024 gives 50 and 1023 of 1024 gives 99, so 100 is reached only when curPos
				// equals contentLength.
				precent = (int) (((double) curPos / (double) contentLength) * 100);
				pBar.setProgress(precent);
				// The install runs only at exactly 100 and only if the cancel button has not been
				// pressed.
				if (precent == 100 && !exitDownload) {
					pBar.cancel();
					installApk();
				}
			}
		});
		request.execute();
	}

	private void installApk() {
		File apk = new File(Environment.getExternalStorageDirectory(),
				"demo.apk");
		// The installer is not launched unless the archive's package and signatures match this
		// app; a mismatch is only logged.
		if (!isSignedLikeThisApp(this, apk)) {
			Trace.e("apk signature mismatch: " + apk.getAbsolutePath());
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(
				Uri.fromFile(apk), "application/vnd.android.package-archive");
		startActivity(intent);

	}

	/**
	 * Returns true only when all of these hold: the archive parses, it has at least one signature,
	 * it declares this app's package name, and its signature array equals the installed app's
	 * array element by element in the same order. An unreadable archive, empty signatures, a
	 * different package or a missing own package all give false.
	 */
	static boolean isSignedLikeThisApp(Context context, File apk) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			return own.signatures != null
					&& Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
