/*
 * Helpers for a picked picture: getBitmap decodes it at a reduced size to limit memory, getAngle
 * reads the rotation its EXIF data asks for, and savePic writes a bitmap back to disc. The methods
 * keep no state and depend on none of the others.
 */
package com.tortemex.chb.untils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import com.privira.utilities.Trace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Loading, orienting and saving the pictures the user picks.
 */
public class PictureUtils {

	/** Longest side, in pixels, of a bitmap returned by getBitmap. */
	private static final int MAX_SIDE = 1280;

	/**
	 * Decodes the picture at path, scaled down by a power of two so that its longer side is at
	 * most about 1280 px; null when it cannot be decoded.
	 */
	public static Bitmap getBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions and decodes no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// An unreadable file gives dimensions that are not positive, so sample stays 1 and the
		// second decode returns null.
		int longer = Math.max(options.outWidth, options.outHeight);
		int sample = 1;
		// A 4000x3000 photo halves to 2000, which is still over 1280, then to 1000, so sample is 4
		// and it decodes at 1000x750. A 1280 px side needs no scaling; 1281 halves to 640.
		while (longer / sample > MAX_SIDE) {
			sample *= 2;
		}
		// New options so that inJustDecodeBounds is off for the real decode.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/** The clockwise rotation, 0, 90, 180 or 270, the picture's EXIF orientation asks for. */
	public static int getAngle(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			// A missing tag reads as normal, which gives 0.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			// Mirrored and transposed orientations also give 0; only pure rotations are reported.
			default:
				return 0;
			}
		} catch (Exception e) {
			// An unreadable file is logged and reported as having no rotation.
			Trace.e("PictureUtils.getAngle: " + e);
			return 0;
		}
	}

	/**
	 * Writes bitmap to path (parent folders are made): JPEG when the name ends in .jpg or
	 * .jpeg, PNG otherwise.
	 */
	public static void savePic(Bitmap bitmap, String path) {
		if (bitmap == null || path == null) {
			return;
		}
		File file = new File(path);
		File parent = file.getParentFile();
		// The mkdirs result is not checked. If the folder is still missing, the FileOutputStream
		// below throws, and that is logged.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		String lower = path.toLowerCase(Locale.US);
		// The extension is checked case-insensitively, so .JPG counts as JPEG.
		boolean jpeg = lower.endsWith(".jpg") || lower.endsWith(".jpeg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Quality 90 only affects JPEG; PNG is lossless and ignores it.
			bitmap.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
		} catch (IOException e) {
			Trace.e("PictureUtils.savePic: " + e);
		} finally {
			// Closed even when compress or flush fails.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// nothing left to do
				}
			}
		}
	}
}
