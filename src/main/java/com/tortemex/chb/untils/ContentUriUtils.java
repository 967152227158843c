/*
 * Resolves a picked image's Uri to a filesystem path: directly for file Uris, and through a
 * MediaStore query for content Uris.
 */
package com.tortemex.chb.untils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.privira.utilities.Trace;

/**
 * Turns the Uri of a picked picture into a file path.
 */
public class ContentUriUtils {

	/**
	 * The file path behind uri: its path for a "file" Uri, the MediaStore DATA column for a
	 * "content" Uri; null when there is none.
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		// The scheme is compared ignoring case. A null scheme matches neither check and ends in
		// null below.
		if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) {
			return uri.getPath();
		}
		if (!ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme) || context == null) {
			return null;
		}
		// Only the DATA column is requested.
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, projection, null, null, null);
			// Only the first row is read; an empty cursor or a missing column gives null.
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (index >= 0) {
					return cursor.getString(index);
				}
			}
		} catch (Exception e) {
			// Any failure of the query is logged and treated as having no path.
			Trace.e("ContentUriUtils: " + e);
		} finally {
			// The cursor is closed on every path, including the return from inside the try.
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
