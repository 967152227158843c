/*
 * Stand-in for the Umeng social SDK's WeChat callback screen, which no package registry serves.
 * Written from the app's use only (WXEntryActivity extends it): it logs the callback intent it
 * gets and finishes.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class WXCallbackActivity extends Activity {

	private static final String TAG = "WXCallbackActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		if (intent != null) {
			Bundle extras = intent.getExtras();
			Log.d(TAG, "callback action=" + intent.getAction()
					+ " extras=" + (extras == null ? "none" : extras.keySet()));
		}
		finish();
	}
}
