/*
 * Shows the user's collection list: it sets the navigation bar title and back button, then puts a
 * new MyCollectionFragment into list_fl.
 */
package com.tortemex.chb;

import com.tortemex.chb.fragment.MyCollectionFragment;
import com.tortemex.chb.ui.NavgationbarView;

public class MyCollectionActivity  extends BaseActivity{

	private MyCollectionFragment mMyCollectionFragment;
	@Override
	public void setContentView() {
		setContentView(R.layout.act_mycollction);
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void initViews() {
		NavgationbarView navgationbar = (NavgationbarView)findViewById(R.id.navgationbar);
		navgationbar.setTitle(getString(R.string.my_collection));
		navgationbar.setBackItem(MyCollectionActivity.this);
		mMyCollectionFragment = MyCollectionFragment.newInstance();
		// replace instead of add, so the container ends up holding only this fragment.
		getSupportFragmentManager().beginTransaction().replace(R.id.list_fl, mMyCollectionFragment).commit();
	}

}
