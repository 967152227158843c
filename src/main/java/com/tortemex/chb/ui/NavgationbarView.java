/*
 * Custom title bar that inflates view_navgationbar into itself and keeps references to the back,
 * title and right-slot views, which the setters then change. A background given in XML takes
 * precedence over the BAR_COLOR fill.
 */
package com.tortemex.chb.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortemex.chb.R;

/**
 * The title bar at the top of every screen: a back control on the left (hidden until
 * setBackItem), the title in the middle and a slot for one view on the right
 * (R.id.layout_nav_item_right).
 */
public class NavgationbarView extends RelativeLayout {

	private static final int BAR_COLOR = 0xFFC62828;

	private TextView mBackView;
	private TextView mTitleView;
	private FrameLayout mRightLayout;

	public NavgationbarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With attachToRoot set to true, the layout's views become children of this bar. That is
		// why the findViewById calls below, which must run after this inflate, can find them.
		LayoutInflater.from(context).inflate(R.layout.view_navgationbar, this, true);
		// The colour is only set when the XML gave no background, so a layout can override it.
		if (getBackground() == null) {
			setBackgroundColor(BAR_COLOR);
		}
		mBackView = (TextView) findViewById(R.id.nav_back_tv);
		mTitleView = (TextView) findViewById(R.id.nav_title_tv);
		mRightLayout = (FrameLayout) findViewById(R.id.layout_nav_item_right);
	}

	public void setTitle(String title) {
		mTitleView.setText(title);
	}

	/** Shows the back control; a click on it finishes activity. */
	public void setBackItem(final Activity activity) {
		// Calling this again simply replaces the click listener.
		mBackView.setVisibility(View.VISIBLE);
		mBackView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishes the captured activity, which is whatever activity was passed in.
				activity.finish();
			}
		});
	}

	/** Puts view into the right slot in place of whatever was there. */
	public void setRightItem(View view) {
		// The slot is cleared first so it never holds more than one view; a null view just empties
		// it.
		mRightLayout.removeAllViews();
		if (view != null) {
			mRightLayout.addView(view);
		}
	}
}
