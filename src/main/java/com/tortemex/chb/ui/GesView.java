package com.tortemex.chb.ui;

/**
 * Holds the offsets shared by the picture pages; ImageDetailFragment sets them.
 */
public class GesView {

	/** Screen height minus 205 dp, in pixels. */
	public static int hight;

	/** Scroll offset of the description panel, in pixels. */
	public static int scrollOffSet;
}
