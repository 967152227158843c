/*
 * Hosts the app's four-tab main screen and, on start, asks the server whether a newer build
 * exists. initData runs checkVersion, whose callback either starts downloadApk at once or offers
 * it through showNoticeDialog; downloadApk shows a progress dialog and, when the progress listener
 * reports 100 percent with no cancel, hands off to installApk, which checks the file's signature
 * before opening the package installer. The radio group and the tab host are kept in step:
 * checking a radio button switches the tab and resets the navigation bar, and onNewIntent picks a
 * tab from the show_tab extra. pBar, precent and exitDownload are shared between the dialog
 * buttons and the download callbacks.
 */
package com.tortemex.chb;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.privira.AppException;
import com.privira.net.Request;
import com.privira.net.callback.FileCallback;
import com.privira.net.callback.IProgressListener;
import com.privira.net.callback.JsonCallback;
import com.tortemex.chb.entities.VersionEntity;
import com.tortemex.chb.fragment.FlexibleFragment;
import com.tortemex.chb.fragment.NewsFragment;
import com.tortemex.chb.fragment.TopicFragment;
import com.tortemex.chb.fragment.UserCenterFragment;
import com.tortemex.chb.ui.NavgationbarView;
import com.tortemex.chb.ui.OnSingleClickListener;
import com.tortemex.chb.untils.DeviceUtils;
import com.tortemex.chb.untils.OauthSign;
import com.tortemex.chb.untils.ToastUtils;
import com.privira.utilities.Trace;
import com.tortemex.chb.untils.VersionUtils;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MainActivity extends BaseActivity{

	private Context mContext;
	/**
	 * Time of the last back press that showed the exit toast; it starts at zero, so the first
	 * press always shows the toast and never exits.
	 */
	private long firstTime;
	private FragmentTabHost mTabHost;
	private RadioGroup mTabRg;
	/**
	 * Index into fragments of the tab to show; onNewIntent sets it from the show_tab extra and
	 * initViews uses it for the first selection, which is 0 by default.
	 */
	private int show_tab = 0;
	public NavgationbarView navgationbar;
	private FrameLayout mRightItem;
	//下载弹出框
	private ProgressDialog pBar;// 定义下载对话框
	/**
	 * Last computed download percentage, which stays from 0 to 100 while curPos does not exceed
	 * contentLength.
	 */
	private int precent = 0 ;
	/**
	 * Set by the progress dialog's cancel button; once it is true, reaching 100 percent no longer
	 * calls installApk. showNoticeDialog clears it before starting a new download.
	 */
	private boolean exitDownload=false;
	
	/**
	 * Tab fragments in tab order; index i becomes the tab tagged with the text of i, and both the
	 * radio handler and show_tab refer to these indices.
	 */
	private final Class[] fragments = {
		NewsFragment.class,
		TopicFragment.class,
		FlexibleFragment.class,
		UserCenterFragment.class
	};
	
	@Override
	public void setContentView() {
		setContentView(R.layout.act_main);
	}

	@Override
	public void initData() {
		mContext = this;
		checkVersion();
	}

	@Override
	public void initViews() {
		navgationbar = (NavgationbarView)findViewById(R.id.navgationbar);
		mRightItem = (FrameLayout)findViewById(R.id.layout_nav_item_right);
		navgationbar.setTitle("凤凰画报");
		mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		int count = fragments.length;
		for(int i = 0; i < count; i++){
			// Tag and indicator are both the index as text, so FlexibleFragment's tab is "2".
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(i+"").setIndicator(i+"");
			mTabHost.addTab(tabSpec, fragments[i], null);
		}
		mTabRg = (RadioGroup)findViewById(R.id.tab_rg_menu);
		mTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId) {
				// The first three tabs clear any right-hand item left by the user tab before they
				// switch.
				case R.id.tab_rb_1:
					navgationbar.setTitle("凤凰画报");
					mRightItem.removeAllViews();
					mTabHost.setCurrentTab(0);
					break;
					
				case R.id.tab_rb_2:
					navgationbar.setTitle("凤凰画报");
					mRightItem.removeAllViews();
					mTabHost.setCurrentTab(1);
					break;
					
				case R.id.tab_rb_3:
					navgationbar.setTitle("凤凰画报");
					mRightItem.removeAllViews();
					mTabHost.setCurrentTab(2);
					break;
				case R.id.tab_rb_4:
					mTabHost.setCurrentTab(3);
					navgationbar.setTitle("我的");
					// The settings button is inflated again each time this tab is chosen, and it
					// replaces whatever right item was set before.
					View settingItem=getLayoutInflater().inflate(R.layout.nav_setting, null);
					navgationbar.setRightItem(settingItem);
					settingItem.setOnClickListener(new OnSingleClickListener() {
						
						@Override
						public void onSingleClick(View v) {
							startActivity(new Intent(mContext,SetActivity.class));
						}
					});
					break;
				default:
					break;
				}
			}
		});
		mTabHost.setCurrentTab(show_tab);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the intent just delivered, so the extras read below are
		// the new ones; with no extras, show_tab keeps its previous value.
		setIntent(intent);
		if(getIntent().getExtras() != null){
			show_tab = getIntent().getExtras().getInt("show_tab");
		}
		
		// Tab 3 is selected directly on the tab host, so the radio listener does not run and the
		// title is left as it was; other indices check the radio button at that child position,
		// which fires the listener and updates the title. This relies on the group's first
		// children being the tab buttons in tab order.
		if(show_tab == 3){
			mTabHost.setCurrentTab(show_tab);
		}else{
			((RadioButton)mTabRg.getChildAt(show_tab)).setChecked(true);
		}
	}

	@Override
	public void onBackPressed() {
		// Exits only if this press comes within 3000 ms of the press that showed the toast;
		// otherwise it records the time and shows the warning again.
		if ((System.currentTimeMillis() - firstTime) < 3000) {
			this.finish();
		} else {
			firstTime = System.currentTimeMillis();
			ToastUtils.show(mContext, "再按一次将退出程序");
		}
	}
	
	/**
	 * name: 检查版本
	 * parameter: 
	 */
	protected void checkVersion(){
		
		String url = "http://m.pictorial.example/api.php/index/checkVersion";
		// The signature is computed over the URL and the five device fields, then appended as
		// oauth_signature, so it has to be added last and is not part of its own input.
		ArrayList<NameValuePair> params =new ArrayList<NameValuePair>();
		BasicNameValuePair 	os = new BasicNameValuePair("os", "1");
		BasicNameValuePair 	platform = new BasicNameValuePair("platform",android.os.Build.MODEL);
		BasicNameValuePair 	oscode = new BasicNameValuePair("oscode",android.os.Build.VERSION.RELEASE);
		BasicNameValuePair 	deviceId = new BasicNameValuePair("deviceId",DeviceUtils.getDevice(mContext));
		BasicNameValuePair 	version = new BasicNameValuePair("version",VersionUtils.getVersionCode(mContext)+"");
		params.add(os);
		params.add(platform);
		params.add(oscode);
		params.add(deviceId);
		params.add(version);
		String oauthSignature = OauthSign.getOauthSignatureKey(url, params);
		params.add(new BasicNameValuePair("oauth_signature",oauthSignature));
		Request mRequest = new Request(url,Request.RequestMethod.POST);
		mRequest.setUrlEncodedFormEntity(params);
		JsonCallback<VersionEntity> versionCallback = new JsonCallback<VersionEntity>() {
			
			@Override
			public void onSuccess(VersionEntity versionEntity) {
				// Only errno 100 goes on, and onFailure does nothing, so errors leave the current
				// version in place. officialid is parsed as an integer and compared with the local
				// version code: local 12 and online "13" start an update, and a non-numeric
				// officialid makes parseInt throw NumberFormatException. An install value of "1"
				// downloads at once without asking; any other value shows the dialog.
				if(versionEntity.getErrno() == 100){
					int localVersion = VersionUtils.getVersionCode(MainActivity.this);
					String onlineVersion = versionEntity.getInfo().getOfficialid();
					if (localVersion < Integer.parseInt(onlineVersion)) {
						String apkUrl = versionEntity.getInfo().getUrl();
						String info  = versionEntity.getInfo().getExplanation();
						if(versionEntity.getInfo().getInstall().equals("1")){
							downloadApk(apkUrl);
						}else{
							showNoticeDialog(apkUrl,info);
						}
					}
				}
			
			}

			@Override
			public void onFailure(AppException e) {
			}
		}.setReturnClass(VersionEntity.class);
		mRequest.setCallback(versionCallback);
		mRequest.execute();
	}
	
	private void showNoticeDialog(final String apkUrl,String info){

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("更新提示");
		builder.setMessage(info);
		builder.setPositiveButton("下载",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cleared so that a cancel pressed during an earlier download does not
						// block the install of this one.
						exitDownload=false;
						downloadApk(apkUrl);
						dialog.dismiss();
		
					}
				});
		builder.setNegativeButton("以后再说",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create();
		builder.show();
	}
	
	public void downloadApk(String downloadUrl) {
		pBar = new ProgressDialog(this); // 进度条，在下载的时候实时更新进度
		pBar.setMessage("正在下载中...");
		pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_horizontal));
		pBar.setMax(100);
		// Back cannot close the dialog; the cancel button only sets exitDownload, which stops the
		// install step.
		pBar.setCancelable(false);//取消返回键
		pBar.setButton("取消下载", new DialogInterface.OnClickListener() {// 添加一个Dailog的取消按钮
					public void onClick(DialogInterface dialog, int i) {
						exitDownload=true;
					}
				});
		pBar.show();
		
		// Saved as demo.apk at the root of external storage; installApk reads the same path, so
		// the two names must change together.
		String filePath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "demo.apk";
		Request mRequest = new Request(downloadUrl);
		mRequest.addHeader("Content-Type", "*/*");
		mRequest.setCallback(new FileCallback() {
			
			@Override
			public void onSuccess(String filepath) {
				// Success is only logged; the install is started from the progress listener
				// instead.
				Trace.d(filepath);
			}
			
			@Override
			public void onFailure(AppException e) {
				Trace.e(e.getMessage());
				pBar.cancel();
				ToastUtils.show(mContext, "下载失败");
			}
		}.setPath(filePath));
		
		mRequest.setProgressListener(new IProgressListener() {
			
			@Override
			public void onProgressUpdate(int curPos, int contentLength) {
				Trace.d("downloading: " +curPos+"/"+contentLength);
				// Double division truncated to int: 5,000 of 20,000 bytes gives 25. A
				// contentLength of 0 gives NaN or Infinity, which the cast turns into 0 or
				// Integer.MAX_VALUE.
				precent = (int)((double)curPos/(double)contentLength*100);
				pBar.setProgress(precent) ;
				// The install starts as soon as the reported position reaches the full length,
				// unless cancel was pressed.
				if(precent==100 && !exitDownload){
					pBar.cancel();
					installApk();
				}
			}
		});
		mRequest.execute();
	}
	
	/**
	 * name: 安装应用
	 * parameter:
	 */
	private void installApk(){
		File apk = new File(Environment.getExternalStorageDirectory(),"demo.apk");
		// SetActivity.isSignedLikeThisApp decides whether the install goes ahead; on a mismatch
		// only an error is logged and the downloaded file stays where it is.
		if(!SetActivity.isSignedLikeThisApp(this, apk)){
			Trace.e("apk signature mismatch: " + apk.getAbsolutePath());
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW); 
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive"); 
		startActivity(intent);
	}
}
