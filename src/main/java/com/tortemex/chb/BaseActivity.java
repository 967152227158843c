/*
 * Base for the app's activities: onCreate registers push, records the activity in a shared static
 * stack, then calls the three abstract hooks in a fixed order: layout, data, views. Subclasses
 * therefore have their layout in place before initViews looks up widgets. The navigation overrides
 * add slide animations. onDestroy drops the activity from the stack, and finish does so when
 * isstartActivity is false. clearStack closes every recorded activity, and isConnectingToInternet
 * reports usable connectivity, optionally with a toast explaining why not.
 */
package com.tortemex.chb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;

/**
 * <p>
 * 类描述:所有Activity 的基类
 * </p>
 */
public abstract class BaseActivity extends FragmentActivity {

	/**
	 * Ordered oldest to newest; the last element is treated as the screen on top.
	 */
	public static LinkedList<BaseActivity> sActivityStack = new LinkedList<BaseActivity>();

	/**
	 * 标识当前页面是否启动了另外的Activity
	 */
	private boolean isstartActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 注册push
		PushManager.getInstance().initialize(this.getApplicationContext());

		// Added before the setup hooks run, so getTopActivity already returns this activity during
		// initData and initViews.
		sActivityStack.add(this);
		setContentView();
		initData();
		initViews();
	}

	
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.activity_anim_push_left_in,
				R.anim.activity_anim_push_left_out);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void finish() {
		super.finish();
		// Only while the flag is false is the activity unlisted and the right-slide exit animation
		// applied, called after super.finish as the transition API expects.
		if (!isstartActivity) {
			sActivityStack.remove(this);
			overridePendingTransition(R.anim.activity_anim_push_right_in,
					R.anim.activity_anim_push_right_out);
		}

	}

	/**
	 * 获取当前显示的Activity
	 * 
	 * @return
	 */
	public static Activity getTopActivity() {
		return sActivityStack.size() > 0 ? sActivityStack.getLast() : null;
	}

	/**
	 * 清空Activity堆栈
	 */
	public static void clearStack() {
		while (!sActivityStack.isEmpty()) {
			// poll removes each activity before closing it, and baseFinish skips the overridden
			// finish, so the loop never edits the list it is draining through another path.
			sActivityStack.poll().baseFinish();
		}
		sActivityStack.clear();
	}

	/**
	 * 清空后关闭Activity不调用finish()
	 */
	public final void baseFinish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		sActivityStack.remove(this);
		System.gc();
		super.onDestroy();
	}

	public abstract void setContentView();

	public abstract void initData();

	public abstract void initViews();

	/**
	 * 判断是否连接上了网络
	 * 
	 * @return true 代表已连接到互联网 false 代表互联网开小差了
	 */
	public boolean isConnectingToInternet() {
		return isConnectingToInternet(true);
	}

	/**
	 * 
	 * @param isToast
	 *            当没有网络时是否进行Toast提示
	 * @return
	 */
	public boolean isConnectingToInternet(boolean isToast) {
		boolean connected = false;
		Toast toast = null;
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// 获取网络连接管理的对象
		NetworkInfo netWrokInfo = manager.getActiveNetworkInfo();
		// No active network, or one that is not available, leaves connected false.
		if (netWrokInfo != null && netWrokInfo.isAvailable()) {
			// 没有移动网络的设备上为 null
			NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// For example, with Wi-Fi active and no mobile info, currentAPN is null, the cmwap
			// check fails and connected becomes true.
			String currentAPN = mobileInfo != null ? mobileInfo.getExtraInfo() : null;
			// 获取当前网络使用的apn基本信息
			State mobile = mobileInfo != null ? mobileInfo.getState() : null;
			// 获取移动网的连接状态,
			if ("cmwap".equals(currentAPN) && State.CONNECTED.equals(mobile)) {
				if (isToast) {
					toast = Toast.makeText(this, "cmwap网络不可用，请选择cmnet网络", Toast.LENGTH_SHORT);
					toast.show();
				}
			} else {
				connected = true;
			}
		} else if (isToast) {
			toast = Toast.makeText(this, "网络未连接，请检查网络", Toast.LENGTH_SHORT);
			toast.show();
		}
		return connected;
	}

}
