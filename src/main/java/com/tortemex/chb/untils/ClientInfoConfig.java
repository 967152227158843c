/*
 * Singleton wrapper over one private SharedPreferences file, exposing fixed string keys through
 * getters and setters. Every read and write goes through get and put. Until some call to
 * getInstance has passed a non-null context, every getter returns "" and every setter is dropped.
 */
package com.tortemex.chb.untils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's small persistent store: the logged-in user and the ids of the topic, activity and
 * picture last opened. Every value is a String, "" when unset.
 */
public class ClientInfoConfig {

	private static final String PREFS_NAME = "client_info";
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_TID = "tid";
	private static final String KEY_TITLE = "title";
	private static final String KEY_AID = "aid";
	private static final String KEY_PID = "pid";

	private static ClientInfoConfig sInstance;

	private SharedPreferences mPrefs;

	private ClientInfoConfig() {
	}

	/**
	 * Returns the single instance. A non-null context (re)binds it to that application's
	 * preferences; a null one keeps the preferences bound by an earlier call.
	 */
	public static synchronized ClientInfoConfig getInstance(Context context) {
		// Created lazily; the method is synchronized so that two threads cannot create two
		// instances.
		if (sInstance == null) {
			sInstance = new ClientInfoConfig();
		}
		if (context != null) {
			// The application context is kept rather than the caller's, so the singleton does not
			// hold on to a screen. The caller's context is used only if getApplicationContext
			// returns null.
			Context app = context.getApplicationContext();
			sInstance.mPrefs = (app != null ? app : context).getSharedPreferences(PREFS_NAME,
					Context.MODE_PRIVATE);
		}
		return sInstance;
	}

	private String get(String key) {
		// An unset key also reads as "", so callers cannot tell an unset value from a stored empty
		// one.
		return mPrefs == null ? "" : mPrefs.getString(key, "");
	}

	private void put(String key, String value) {
		if (mPrefs == null) {
			return;
		}
		// null is stored as "", which matches what get returns for an unset key: setTid(null)
		// followed by getTid() gives "". commit writes synchronously, so the value is on disc
		// before the call returns.
		mPrefs.edit().putString(key, value == null ? "" : value).commit();
	}

	/** The logged-in user's id, "" when logged out. */
	public String getUserId() {
		return get(KEY_USER_ID);
	}

	public void setUserId(String userId) {
		put(KEY_USER_ID, userId);
	}

	public String getTid() {
		return get(KEY_TID);
	}

	public void setTid(String tid) {
		put(KEY_TID, tid);
	}

	public String getTitle() {
		return get(KEY_TITLE);
	}

	public void setTitle(String title) {
		put(KEY_TITLE, title);
	}

	public String getAid() {
		return get(KEY_AID);
	}

	public void setAid(String aid) {
		put(KEY_AID, aid);
	}

	public String getPid() {
		return get(KEY_PID);
	}

	public void setPid(String pid) {
		put(KEY_PID, pid);
	}
}
