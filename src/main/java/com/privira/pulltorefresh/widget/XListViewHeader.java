/*
 * Holds a container whose layout height is the visible height that XListView changes while
 * pulling, and switches its hint and progress bar among three states. getContentHeight gives the
 * threshold that XListView compares the visible height against.
 */
package com.privira.pulltorefresh.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortemex.chb.R;

/**
 * Pull-down header of XListView; only the bottom part of its content, as tall as the visible
 * height, is shown.
 */
public class XListViewHeader extends LinearLayout {

	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_REFRESHING = 2;

	private View mContainer;
	private View mContent;
	private TextView mHintView;
	private TextView mTimeView;
	private ProgressBar mProgressBar;
	/**
	 * Remembers the state last shown, so repeated setState calls during a drag skip redrawing the
	 * hint.
	 */
	private int mState = STATE_NORMAL;

	public XListViewHeader(Context context) {
		super(context);
		mContainer = LayoutInflater.from(context).inflate(R.layout.xlistview_header, this, false);
		// Starts at height 0, so the header takes no space until it is pulled or auto refreshed.
		addView(mContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		mContent = mContainer.findViewById(R.id.xlistview_header_content);
		mHintView = (TextView) mContainer.findViewById(R.id.xlistview_header_hint_textview);
		mTimeView = (TextView) mContainer.findViewById(R.id.xlistview_header_time);
		mProgressBar = (ProgressBar) mContainer.findViewById(R.id.xlistview_header_progressbar);
	}

	public void setState(int state) {
		if (state == mState) {
			return;
		}
		mState = state;
		mProgressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
		if (state == STATE_READY) {
			mHintView.setText(R.string.xlistview_header_hint_ready);
		} else if (state == STATE_REFRESHING) {
			mHintView.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHintView.setText(R.string.xlistview_header_hint_normal);
		}
	}

	public void setRefreshTime(String time) {
		// The argument is appended to the localized prefix as given, with no formatting.
		mTimeView.setText(getContext().getString(R.string.xlistview_header_last_time) + time);
	}

	public void setContentVisible(boolean visible) {
		mContent.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	public void setVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mContainer.getLayoutParams();
		// Negative heights from upward drags are clamped, so a height of 20 plus a delta of -30
		// gives 0.
		lp.height = Math.max(height, 0);
		mContainer.setLayoutParams(lp);
	}

	public int getVisibleHeight() {
		// Reads the height last set rather than the measured one, so it is current even before the
		// next layout pass.
		return mContainer.getLayoutParams().height;
	}

	/**
	 * Height of the hint content: the fixed layout height, else its measured height, so it is
	 * known before the list is laid out.
	 */
	public int getContentHeight() {
		int height = mContent.getLayoutParams().height;
		if (height > 0) {
			return height;
		}
		// An UNSPECIFIED spec lets the content report its natural height when the layout gives no
		// fixed one.
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mContent.measure(spec, spec);
		return mContent.getMeasuredHeight();
	}

}
