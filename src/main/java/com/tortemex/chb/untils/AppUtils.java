/*
 * Process-wide click throttle: a single static timestamp decides for every caller.
 */
package com.tortemex.chb.untils;

import android.os.SystemClock;

public class AppUtils {

	/**
	 * In milliseconds, compared against elapsedRealtime, which does not jump when the wall clock
	 * is changed.
	 */
	private static final long MIN_INTERVAL = 500;

	/** elapsedRealtime of the last accepted click, -1 before the first. */
	private static long sLastClickTime = -1;

	/**
	 * True when called less than 500 ms after the last accepted click; otherwise the click is
	 * accepted, remembered, and false is returned.
	 */
	public static synchronized boolean isFastDoubleClick() {
		long now = SystemClock.elapsedRealtime();
		// Example with clicks at 1000, 1300 and 1600 ms. The first is accepted. The second is
		// rejected because 300 is under 500. The third is accepted because 600 ms have passed
		// since 1000. A rejected click never moves the timestamp.
		if (sLastClickTime >= 0 && now >= sLastClickTime && now - sLastClickTime < MIN_INTERVAL) {
			return true;
		}
		sLastClickTime = now;
		return false;
	}
}
