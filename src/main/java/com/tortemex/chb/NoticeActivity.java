/*
 * Shows the notice list: it requests a custom window title, sets the content and title layouts,
 * and fills list_fl with a NoticeListFragment.
 */
package com.tortemex.chb;

import android.view.Window;

import com.tortemex.chb.fragment.NoticeListFragment;
import com.tortemex.chb.ui.NavgationbarView;

public class NoticeActivity extends BaseActivity {

	@Override
	public void setContentView() {
		// requestWindowFeature must come before setContentView and setFeatureInt after it; the
		// platform throws if a feature is requested once content has been set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.act_flexible_detail);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.include_navigationbar); 
	}

	@Override
	public void initData() {
	}

	@Override
	public void initViews() {
		NavgationbarView navgationbar = (NavgationbarView)findViewById(R.id.navgationbar);
		navgationbar.setTitle("我的通知");
		navgationbar.setBackItem(NoticeActivity.this);
		NoticeListFragment mNoticeListFragment  = NoticeListFragment.newInstanse();
		getSupportFragmentManager().beginTransaction().replace(R.id.list_fl, mNoticeListFragment).commit();
	}

}
