/*
 * Shows a bundled legal page in a WebView when started with the extra "where" equal to "1"; any
 * other value leaves the page empty, while the navigation bar always gets the legal title and a
 * back button.
 */
package com.tortemex.chb;

import android.content.Intent;
import android.webkit.WebView;

import com.tortemex.chb.ui.NavgationbarView;

public class PactActivity extends BaseActivity{

	@Override
	public void setContentView() {
		setContentView(R.layout.act_pact);
	}

	@Override
	public void initData() {
		processExtraData(getIntent());
	}

	@Override
	public void initViews() {
		navgationbar=(NavgationbarView)findViewById(R.id.navgationbar);
		navgationbar.setTitle(getString(R.string.user_register_legal));
		navgationbar.setBackItem(PactActivity.this);
	}

		
	private WebView webView;
	private NavgationbarView navgationbar;
	private String where;

	 private void processExtraData(Intent intent)
	  {
	    try
	    {
	      where = (String) intent.getSerializableExtra("where");
	      if ("1".equals(where)){
	    	  // Looks the WebView up in the layout, so setContentView must already have run.
	    	  webView =(WebView)findViewById(R.id.webView);
	    	  webView.loadUrl("file:///android_asset/user_legal.htm");
	    	  
	      }else if ("2".equals(where)){

	      }
	      
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
	  }
}
