/*
 * Measures a file, or a whole folder tree, in bytes and converts the total to a chosen unit,
 * rounded half up to two decimals.
 */
package com.tortemex.chb.untils;

import java.io.File;
import java.math.BigDecimal;

/**
 * Size of a file or folder on disc.
 */
public class FileSizeUtil {

	private static final int SIZETYPE_B = 1;
	private static final int SIZETYPE_KB = 2;
	/**
	 * The only unit constant visible outside the class; the other units still work when passed by
	 * value.
	 */
	public static final int SIZETYPE_MB = 3;
	private static final int SIZETYPE_GB = 4;

	/**
	 * The size of the file, or of everything under the folder, at path in the unit sizeType
	 * (1 = B, 2 = KB, 3 = MB, 4 = GB), rounded to 2 decimals; 0 when path does not exist.
	 */
	public static double getFileOrFilesSize(String path, int sizeType) {
		if (path == null) {
			return 0;
		}
		File file = new File(path);
		if (!file.exists()) {
			return 0;
		}
		// A folder's size is the recursive total of its contents; a plain file gives its own
		// length.
		long bytes = sizeOf(file);
		double size;
		switch (sizeType) {
		case SIZETYPE_KB:
			size = bytes / 1024d;
			break;
		case SIZETYPE_MB:
			size = bytes / (1024d * 1024d);
			break;
		case SIZETYPE_GB:
			size = bytes / (1024d * 1024d * 1024d);
			break;
		// Any value other than 2, 3 or 4, including 1, gives the size in bytes.
		default:
			size = bytes;
			break;
		}
		// In MB, 1,572,864 bytes gives exactly 1.5, and 1,000,000 bytes gives 0.9536… which rounds
		// to 0.95.
		return new BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	private static long sizeOf(File file) {
		if (!file.isDirectory()) {
			return file.length();
		}
		long total = 0;
		File[] children = file.listFiles();
		// listFiles returns null for a folder it cannot read, and such a folder counts as 0.
		if (children != null) {
			for (File child : children) {
				total += sizeOf(child);
			}
		}
		return total;
	}
}
