/*
 * Builds the news tab: a ViewPager with one list page per column id in CIDS, kept in step with a
 * RadioGroup of column buttons. Each side listens to the other. A swipe checks the matching
 * button, and a checked button moves the pager, so the page index and the button's child index
 * must always agree.
 */
package com.tortemex.chb.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tortemex.chb.R;

/**
 * 新闻: the first tab, one NewsListFragment a column (cid 3 行, 4 美, 8 娱, 10 讯), switched by
 * the column buttons or by swiping.
 */
public class NewsFragment extends BaseFragment {

	/**
	 * The order must match the order of the buttons in news_column_rg, because the page position
	 * is used as a child index and the child index as a page position.
	 */
	private static final String[] CIDS = { "3", "4", "8", "10" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fr_news, container, false);
		final ViewPager pager = (ViewPager) rootView.findViewById(R.id.news_pager);
		final RadioGroup columns = (RadioGroup) rootView.findViewById(R.id.news_column_rg);
		// The child fragment manager is used because the pages are nested inside this fragment.
		pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Position picks the column: page 0 gets cid 3 and page 3 gets cid 10.
				return new NewsListFragment(CIDS[position]);
			}

			@Override
			public int getCount() {
				return CIDS.length;
			}
		});
		// Checking the button fires the RadioGroup listener below, which asks the pager for the
		// page it already shows.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				((RadioButton) columns.getChildAt(position)).setChecked(true);
			}
		});
		columns.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// checkedId is a view id, not an index, and indexOfChild converts it. For example,
				// checking the third button gives page 2, whose cid is 8.
				pager.setCurrentItem(group.indexOfChild(group.findViewById(checkedId)));
			}
		});
		return rootView;
	}

}
