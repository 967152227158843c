/*
 * Writes debug and error messages to the Android log under one fixed tag.
 */
package com.privira.utilities;

import android.util.Log;

public class Trace {

	private static final String TAG = "bei";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

}
