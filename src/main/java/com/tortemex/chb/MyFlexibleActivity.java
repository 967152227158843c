/*
 * Hosts MyFlexibleFragment: it sets the navigation bar title and back button, then puts a new
 * instance of the fragment into the list_fl container.
 */
package com.tortemex.chb;

import com.tortemex.chb.fragment.MyFlexibleFragment;
import com.tortemex.chb.ui.NavgationbarView;

public class MyFlexibleActivity extends BaseActivity{

	private MyFlexibleFragment mFlexibleFragment;
	@Override
	public void setContentView() {
		setContentView(R.layout.act_myflexible);
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void initViews() {
		NavgationbarView navgationbar = (NavgationbarView)findViewById(R.id.navgationbar);
		navgationbar.setTitle(getString(R.string.my_flexible));
		navgationbar.setBackItem(MyFlexibleActivity.this);
		mFlexibleFragment = MyFlexibleFragment.newInstance();
		// With replace the container holds only this fragment, and the transaction is committed
		// right after the fragment is created.
		getSupportFragmentManager().beginTransaction().replace(R.id.list_fl, mFlexibleFragment).commit();
	}

}
