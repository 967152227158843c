/*
 * Shows the about screen, whose only setup is the navigation bar's title and back action.
 */
package com.tortemex.chb;

import com.tortemex.chb.ui.NavgationbarView;

/**
 * <p>
 * 类描述: 关于的Activity
 * </p>
 */
public class AboutActivity extends BaseActivity {
	private NavgationbarView navgationbar;

	@Override
	public void setContentView() {
		setContentView(R.layout.act_about);
	}

	@Override
	public void initData() {
	}

	@Override
	public void initViews() {
		// The bar is part of act_about, so this lookup works because BaseActivity.onCreate calls
		// setContentView first.
		navgationbar = (NavgationbarView) findViewById(R.id.navgationbar);
		navgationbar.setTitle(getString(R.string.about));
		navgationbar.setBackItem(this);

	}

}
