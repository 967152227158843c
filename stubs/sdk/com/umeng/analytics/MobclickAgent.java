/*
 * Stand-in for the Umeng analytics SDK, which no package registry serves. Written from the
 * app's calls only: instead of reporting to a server it records every call, in order, in a
 * static list and logs it.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	private static final List<String> sEvents = Collections.synchronizedList(
			new ArrayList<String>());

	/**
	 * Everything recorded so far, oldest first: "resume Page", "pause Page" and
	 * "eventId {key=value, ...}" (keys sorted). The list itself is returned, so it can be
	 * cleared.
	 */
	public static List<String> events() {
		return sEvents;
	}

	public static void onResume(Context context) {
		record("resume " + pageName(context));
	}

	public static void onPause(Context context) {
		record("pause " + pageName(context));
	}

	public static void onEvent(Context context, String eventId, HashMap<String, String> map) {
		record(eventId + " " + (map == null ? "{}" : new TreeMap<String, String>(map).toString()));
	}

	private static String pageName(Context context) {
		return context == null ? "null" : context.getClass().getSimpleName();
	}

	private static void record(String entry) {
		sEvents.add(entry);
		Log.d(TAG, entry);
	}
}
