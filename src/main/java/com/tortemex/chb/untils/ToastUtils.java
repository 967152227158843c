/*
 * Shows short toasts. Toast needs a thread with a Looper, normally the main thread.
 */
package com.tortemex.chb.untils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	/** Shows msg in a short Toast. */
	public static void show(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
