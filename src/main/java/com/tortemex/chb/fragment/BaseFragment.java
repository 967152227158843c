/*
 * Parent of the app's fragments, filling in screen metrics from Utility each time a fragment is
 * attached.
 */
package com.tortemex.chb.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tortemex.chb.untils.Utility;

/**
 * Base of the app's fragments: the shared image loader and the screen's width and density,
 * known from onAttach on.
 */
public abstract class BaseFragment extends Fragment {

	/**
	 * ImageLoader.getInstance returns the process-wide loader, so every fragment shares one
	 * loader, its cache and its configuration.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/** Screen width in pixels. */
	protected int mWidth;

	/** Screen density: pixels per dp. */
	protected float mDensity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Read here because an Activity is only available once the fragment is attached; both
		// values stay 0 until onAttach runs.
		mWidth = Utility.getScreenWidth(activity);
		mDensity = Utility.getDensity(activity);
	}
}
