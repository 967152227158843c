/*
 * Topic detail screen that shows TopicDetailFragment under the navigation bar and passes it the
 * topic id.
 */
package com.tortemex.chb;

import android.content.Context;
import android.os.Bundle;

import com.tortemex.chb.fragment.TopicDetailFragment;
import com.tortemex.chb.ui.NavgationbarView;
import com.tortemex.chb.untils.ClientInfoConfig;

public class TopicDetailActivity extends BaseActivity {
	private Context mContext;
	private TopicDetailFragment mTopicDetailFragment;
	private String tid;
	private String title;

	@Override
	public void setContentView() {
		setContentView(R.layout.act_topic_detail); 
	}

	@Override
	public void initData() {
		mContext = this;
		// Extras, when present, are saved in ClientInfoConfig. Without extras, the last saved tid
		// and title are used instead, so the screen still has a topic to show.
		if (getIntent().getExtras() != null) {
		tid = getIntent().getExtras().getString("tid");
		title = getIntent().getExtras().getString("title");
		ClientInfoConfig.getInstance(mContext).setTid(tid);
		ClientInfoConfig.getInstance(mContext).setTitle(title);
		} else {
			tid = ClientInfoConfig.getInstance(mContext).getTid();
			title = ClientInfoConfig.getInstance(mContext).getTitle();
		}
	}

	@Override
	public void initViews() {
		NavgationbarView navgationbar = (NavgationbarView) findViewById(R.id.navgationbar);
		navgationbar.setTitle(title);
		navgationbar.setBackItem(this);
		
		// The fragment receives tid through its arguments bundle and replaces whatever list_fl
		// currently holds.
		mTopicDetailFragment = TopicDetailFragment.newInstance();
		Bundle mBundle = new Bundle();
		mBundle.putString("tid", tid);
		mTopicDetailFragment.setArguments(mBundle);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.list_fl, mTopicDetailFragment).commit();
	}

}
