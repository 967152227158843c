package com.tortemex.chb.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Holds the offsets shared by the picture pages; ImageDetailFragment sets them.
 */
public class GesView extends View {

	/** Screen height minus 205 dp, in pixels. */
	public static int hight;

	/** Scroll offset of the description panel, in pixels. */
	public static int scrollOffSet;

	public GesView(Context context) {
		super(context);
	}

	public GesView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GesView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
