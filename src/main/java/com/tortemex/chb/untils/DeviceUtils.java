/*
 * Returns an identifier for the device. It prefers the system's ANDROID_ID and otherwise falls
 * back to a UUID kept in a private preferences file.
 */
package com.tortemex.chb.untils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.privira.utilities.Trace;

import java.util.UUID;

/**
 * Identifies this device to the server.
 */
public class DeviceUtils {

	private static final String PREFS_NAME = "device_info";
	private static final String KEY_DEVICE_ID = "device_id";

	/**
	 * A stable id of this device: ANDROID_ID, or when that is unavailable a random UUID made
	 * once and kept in the preferences.
	 */
	public static String getDevice(Context context) {
		String id = null;
		// A failed settings lookup is logged and then treated like an empty id.
		try {
			id = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			Trace.e("DeviceUtils: " + e);
		}
		if (!TextUtils.isEmpty(id)) {
			return id;
		}
		// The application context is used so the same preferences file is read whatever context is
		// passed in.
		SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		id = prefs.getString(KEY_DEVICE_ID, null);
		// Generated by the first call that needs one and committed at once, so later calls and
		// restarts return the same value. Clearing the app's data removes it, and a new one is
		// made.
		if (TextUtils.isEmpty(id)) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_DEVICE_ID, id).commit();
		}
		return id;
	}
}
