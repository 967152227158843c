/*
 * Shows one of three looks chosen by setState; show and hide toggle only the inner content, while
 * the footer view itself stays in the list.
 */
package com.privira.pulltorefresh.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortemex.chb.R;

/**
 * "Load more" footer of XListView: a hint, a progress bar while loading, or the all-loaded hint.
 */
public class XListViewFooter extends LinearLayout {

	public static final int STATE_NORMAL = 0;
	public static final int STATE_LOADING = 1;
	public static final int STATE_ALL = 2;

	private View mContent;
	private TextView mHintView;
	private ProgressBar mProgressBar;

	public XListViewFooter(Context context) {
		super(context);
		View root = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, this, false);
		// The inflated layout fills the footer's width and wraps its height.
		addView(root, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		mContent = root.findViewById(R.id.xlistview_footer_content);
		mHintView = (TextView) root.findViewById(R.id.xlistview_footer_hint_textview);
		mProgressBar = (ProgressBar) root.findViewById(R.id.xlistview_footer_progressbar);
	}

	public void setState(int state) {
		// Loading swaps the hint for the progress bar. Any other value shows the hint, which uses
		// the all-loaded text only for STATE_ALL and the normal text otherwise.
		mProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		mHintView.setVisibility(state == STATE_LOADING ? View.GONE : View.VISIBLE);
		mHintView.setText(state == STATE_ALL ? R.string.xlistview_footer_hint_all
				: R.string.xlistview_footer_hint_normal);
	}

	public void show() {
		mContent.setVisibility(View.VISIBLE);
	}

	public void hide() {
		// GONE removes the content from layout, unlike the header's INVISIBLE, so it takes no
		// space.
		mContent.setVisibility(View.GONE);
	}

}
