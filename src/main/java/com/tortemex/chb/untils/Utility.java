/*
 * Reads display metrics from a context's resources; each call reads them afresh and nothing is
 * cached.
 */
package com.tortemex.chb.untils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen metrics.
 */
public class Utility {

	/**
	 * Shared lookup behind the three getters.
	 */
	private static DisplayMetrics metrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	/** Screen width in pixels. */
	public static int getScreenWidth(Context context) {
		return metrics(context).widthPixels;
	}

	/** Screen height in pixels. */
	public static int getScreenHeight(Context context) {
		return metrics(context).heightPixels;
	}

	/** Logical density: pixels per dp. */
	public static float getDensity(Context context) {
		// Multiply a dp value by this to get pixels: at 2.0, 50 dp is 100 px.
		return metrics(context).density;
	}
}
