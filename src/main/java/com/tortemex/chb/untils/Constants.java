/*
 * Paths under a chb folder at the root of external storage, fixed when the class loads.
 */
package com.tortemex.chb.untils;

import android.os.Environment;

import java.io.File;

/**
 * Fixed paths on external storage.
 */
public class Constants {

	/**
	 * Evaluated once, when the class is first used. The folder itself is not created here.
	 */
	private static final String APP_DIR = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + File.separator + "chb";

	/** Folder of the image loader's disc cache. */
	public static final String IMAGE_LOADER_CASH = APP_DIR + File.separator + "imageCache";

	/** Where the cropped avatar is saved before it is uploaded. */
	public static final String USER_ICON_FILE = APP_DIR + File.separator + "user_icon.png";
}
