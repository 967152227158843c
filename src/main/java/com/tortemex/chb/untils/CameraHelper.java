/*
 * Hands out fresh image file names in a chb folder under the public pictures directory. It
 * remembers the last name given, so two requests in the same second still get different names.
 */
package com.tortemex.chb.untils;

import android.os.Environment;

import com.privira.utilities.Trace;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Names the files the camera and the crop screen write into.
 */
public class CameraHelper {

	/**
	 * The only type getOutputMediaFile accepts.
	 */
	public static final int MEDIA_TYPE_IMAGE = 1;

	/** The file last handed out, which may not exist yet. */
	private static File sLastFile;

	/**
	 * For type 1 (image) a new, not yet created File "IMG_yyyyMMdd_HHmmss.jpg" in the pictures
	 * folder on external storage (the folder is made); null for any other type or when the
	 * folder cannot be made.
	 */
	public static synchronized File getOutputMediaFile(int type) {
		if (type != MEDIA_TYPE_IMAGE) {
			return null;
		}
		File dir = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), "chb");
		// The exists check comes first because mkdirs returns false for a folder that already
		// exists.
		if (!dir.exists() && !dir.mkdirs()) {
			Trace.e("CameraHelper: cannot make " + dir);
			return null;
		}
		// Locale.US keeps the digits ASCII whatever the device language is.
		String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		File file = new File(dir, "IMG_" + stamp + ".jpg");
		// Two calls within the same second (camera file, then crop file) must not collide.
		for (int i = 1; file.exists() || file.equals(sLastFile); i++) {
			// If IMG_stamp.jpg is taken, the loop tries IMG_stamp_1.jpg, then _2, and so on, until
			// a name is both absent and different from the last one given.
			file = new File(dir, "IMG_" + stamp + "_" + i + ".jpg");
		}
		// Remembered because the last file may not have been written yet, so the exists check
		// alone would not catch a repeated name.
		sLastFile = file;
		return file;
	}
}
