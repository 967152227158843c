/*
 * Stand-in for the Getui (igexin) push SDK, which no package registry serves. Written from the
 * app's calls only: it keeps the on/off switch (default on) in SharedPreferences and delivers
 * nothing. Messages reach the app as a broadcast to com.tortemex.chb.PushReceiver with int
 * "action" 10001 and byte[] "payload", or 10002 and String "clientid".
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class PushManager {

	private static final String TAG = "PushManager";
	private static final String PREFS_NAME = "igexin_push";
	private static final String KEY_PUSH_ON = "push_on";

	private static PushManager sInstance;

	private Context mContext;

	private PushManager() {
	}

	public static synchronized PushManager getInstance() {
		if (sInstance == null) {
			sInstance = new PushManager();
		}
		return sInstance;
	}

	/** Records the application context; the real SDK starts its service here. */
	public void initialize(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext()
				: context;
		Log.d(TAG, "initialize " + mContext.getPackageName());
	}

	/** Whether push is on; true until turnOffPush is called. */
	public boolean isPushTurnedOn(Context context) {
		return prefs(context).getBoolean(KEY_PUSH_ON, true);
	}

	public void turnOnPush(Context context) {
		prefs(context).edit().putBoolean(KEY_PUSH_ON, true).commit();
		Log.d(TAG, "turnOnPush");
	}

	public void turnOffPush(Context context) {
		prefs(context).edit().putBoolean(KEY_PUSH_ON, false).commit();
		Log.d(TAG, "turnOffPush");
	}

	private SharedPreferences prefs(Context context) {
		Context c = context != null ? context.getApplicationContext() : mContext;
		if (c == null) {
			c = context;
		}
		return c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
