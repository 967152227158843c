/*
 * Lets the user describe a prepared image and post it as a multipart upload. initData takes aid
 * and the image path from the intent, plus the stored user id. initViews previews the file and
 * wires the send button, which needs a nonblank description before uploadRequest builds a
 * FilePostEntity and runs HttpMultipartPost. A successful upload closes the screen.
 */
package com.tortemex.chb;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortemex.chb.entities.FilePostEntity;
import com.tortemex.chb.ui.LineEditText;
import com.tortemex.chb.ui.NavgationbarView;
import com.tortemex.chb.untils.ClientInfoConfig;
import com.tortemex.chb.untils.HttpMultipartPost;
import com.privira.utilities.TextUtil;
import com.tortemex.chb.untils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class FlexibleUploadActivity extends BaseActivity {
	
	private static final String TAG = FlexibleUploadActivity.class.getSimpleName();
	private LineEditText mEditText;
	private TextView text_num_tv;
	private Context mContext;
	private String desc;
	private String path;
	private String aid;
	private String uid;
	@Override
	public void setContentView() {
		setContentView(R.layout.act_flexible_upload);
	}

	@Override
	public void initData() {
		Bundle mBundle = getIntent().getExtras();
		if(mBundle != null){
			 aid = mBundle.getString("aid");
		}
		// Expects extras to be present; FlexibleDetailActivity always supplies both aid and path.
		path = getIntent().getExtras().getString("path");
		mContext = this;
		uid = ClientInfoConfig.getInstance(mContext).getUserId();
	}

	@Override
	public void initViews() {
		NavgationbarView navgationbar = (NavgationbarView) findViewById(R.id.navgationbar);
		FrameLayout mRightItem = (FrameLayout) findViewById(R.id.layout_nav_item_right);
		navgationbar.setTitle(getString(R.string.ifeng_hb));
		navgationbar.setBackItem(this);
		mRightItem.setBackgroundResource(R.drawable.ic_send);		
		mRightItem.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				//提交发送
				desc = mEditText.getText().toString().trim();
				if(TextUtil.isValidate(desc)){
					uploadRequest(uid, aid, desc, path);
				}else{
					ToastUtils.show(mContext, "请输入描述信息！");
				}
			}
		});
		ImageView show_iv = (ImageView) findViewById(R.id.shwo_iv);
		mEditText = (LineEditText) findViewById(R.id.line_et);
		text_num_tv = (TextView)findViewById(R.id.text_num_tv);
		mEditText.setHint("描述下你的照片...");
		mEditText.addTextChangedListener(new mTextWatcher());
		if(path != null){
			ImageLoader.getInstance().displayImage("file://" + path, show_iv);	
		}
	}
	class mTextWatcher implements TextWatcher{
		@Override
		public void afterTextChanged(Editable s) {		
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Shows the current length against 40, for example 12/40; this watcher only displays
			// the count.
			text_num_tv.setText(s.length()+"/"+40);
		}		
	}
	protected void uploadRequest(String uid,String aid,String desc,String path) {
		String url = "http://m.service.example/api.php/activity/upload";
		FilePostEntity mPostEntity = new FilePostEntity(url,  uid, aid, desc);		
		File file = new File(path);
		// The file is checked before posting, so a missing image shows a toast instead of sending
		// a request.
		if(file.exists()){
			HttpMultipartPost httppost = new HttpMultipartPost(mContext,path,mPostEntity,new IUploadCallBack() {			
				@Override
				public void success() {	
					finish();			
				}
				@Override
				public void failed() {
				}

			});
			httppost.execute();
		}else{
			ToastUtils.show(mContext, "文件不存在！"); 
		}

	}
}
