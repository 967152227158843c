/*
 * Follows finger movement to grow the header, and turns a release past the header's content height
 * into a refresh. A load starts from a footer tap or, with auto load on, from scrolling to the
 * bottom. The mRefreshing, mLoading and mLoadAll flags stop a refresh or load from starting while
 * one is running, and keep loads off once everything is loaded.
 */
package com.privira.pulltorefresh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView with a pull-down refresh header and a "load more" footer. The refresh header is the
 * first header view, so caller positions are one ahead of the data. The listener is told when a
 * refresh or load starts; the caller ends them with stopRefresh and stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** Pulled distance divided by this gives the header height. */
	private static final float OFFSET_RADIO = 1.8f;

	private XListViewHeader mHeaderView;
	private XListViewFooter mFooterView;
	private IXListViewListener mListener;
	/**
	 * -1 means no gesture is under way, and the next event then sets a fresh start point.
	 */
	private float mLastY = -1;

	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = true;
	private boolean mEnableAutoLoad = false;
	private boolean mRefreshing = false;
	private boolean mLoading = false;
	/**
	 * Set only by setLoadAllState and cleared only by stopRefresh; while it is set, startLoadMore
	 * does nothing.
	 */
	private boolean mLoadAll = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mHeaderView = new XListViewHeader(context);
		// Added with no data and not selectable. It starts at height 0, so nothing shows until it
		// is pulled.
		addHeaderView(mHeaderView, null, false);
		mFooterView = new XListViewFooter(context);
		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooterView, null, false);
		// Registered through super so the list itself receives onScroll for auto loading; an
		// outside setOnScrollListener call would replace it.
		super.setOnScrollListener(this);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// INVISIBLE keeps the content laid out, so getContentHeight can still measure it; pulling
		// itself is blocked by mEnablePullRefresh.
		mHeaderView.setContentVisible(enable);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			mFooterView.show();
		} else {
			// Only the footer's content is hidden; mEnablePullLoad also makes startLoadMore return
			// early.
			mFooterView.hide();
		}
	}

	/**
	 * When enabled, scrolling to the footer starts loading more, as a tap on it does.
	 */
	public void setAutoLoadEnable(boolean enable) {
		mEnableAutoLoad = enable;
	}

	public void setRefreshTime(String time) {
		mHeaderView.setRefreshTime(time);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/**
	 * Shows the header in the refreshing state and calls onRefresh, unless pull refresh is
	 * disabled or a refresh is already running.
	 */
	public void autoRefresh() {
		if (!mEnablePullRefresh || mRefreshing) {
			return;
		}
		// Opens the header to exactly its content height, the same height a released pull settles
		// at while refreshing.
		mHeaderView.setVisibleHeight(mHeaderView.getContentHeight());
		startRefresh();
	}

	/**
	 * Hides the refreshing header and returns the footer to normal, also from the all-loaded
	 * state.
	 */
	public void stopRefresh() {
		if (mRefreshing) {
			mRefreshing = false;
			mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			mHeaderView.setVisibleHeight(0);
		}
		// Clearing the all-loaded flag lets a refreshed list load more again, while a load still
		// running keeps its footer state.
		mLoadAll = false;
		if (!mLoading) {
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	/**
	 * Returns the footer to normal, unless setLoadAllState was called.
	 */
	public void stopLoadMore() {
		if (mLoading) {
			mLoading = false;
			// After setLoadAllState, mLoading is already false, so this branch is skipped and the
			// all-loaded hint stays.
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	/**
	 * Shows the all-loaded hint; no load starts until the next stopRefresh.
	 */
	public void setLoadAllState() {
		mLoading = false;
		mLoadAll = true;
		mFooterView.setState(XListViewFooter.STATE_ALL);
	}

	private void startRefresh() {
		mRefreshing = true;
		mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// A load never overlaps a refresh, another load, or the all-loaded state.
		if (!mEnablePullLoad || mLoading || mLoadAll || mRefreshing) {
			return;
		}
		mLoading = true;
		mFooterView.setState(XListViewFooter.STATE_LOADING);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private void updateHeaderHeight(float delta) {
		// A negative delta shrinks the header, and setVisibleHeight clamps the result at 0.
		mHeaderView.setVisibleHeight((int) delta + mHeaderView.getVisibleHeight());
		if (!mRefreshing) {
			// Past the content height the header shows as ready to release; during a refresh its
			// state is left alone.
			mHeaderView.setState(mHeaderView.getVisibleHeight() > mHeaderView.getContentHeight()
					? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
		}
		// Keeps the header row at the top while it changes height.
		setSelection(0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			// Covers a gesture whose ACTION_DOWN did not reach this method.
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// A pull is followed only at the top of the list, and once the header is open an
			// upward move shrinks it.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)) {
				// Divided by OFFSET_RADIO, so a 90-pixel drag grows the header by 50 pixels.
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (mHeaderView.getVisibleHeight() > 0) {
				// With a content height of 60, a release at 75 starts a refresh and settles at 60,
				// while a release at 40 only collapses to 0.
				if (mEnablePullRefresh && !mRefreshing
						&& mHeaderView.getVisibleHeight() > mHeaderView.getContentHeight()) {
					startRefresh();
				}
				mHeaderView.setVisibleHeight(mRefreshing ? mHeaderView.getContentHeight() : 0);
			}
			break;
		}
		// The event still goes to ListView, so normal scrolling and flinging carry on.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// Only when there are data rows and the last visible item is the footer.
		if (mEnableAutoLoad && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			startLoadMore();
		}
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

}
