/*
 * Reads this app's own PackageInfo from the PackageManager with flags 0 and exposes its
 * versionCode and versionName, each falling back to 0 or an empty string when the lookup fails.
 */
package com.tortemex.chb.untils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.privira.utilities.Trace;

/**
 * Version of the installed app.
 */
public class VersionUtils {

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// The failure is only logged, so callers get a null info and take their fallback.
			Trace.e("VersionUtils: " + e);
			return null;
		}
	}

	/** The versionCode of this package, 0 when not found. */
	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	/** The versionName of this package, "" when not found. */
	public static String getVersion(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}
}
