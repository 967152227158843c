/*
 * Lets the signed-in user change their nickname. initData reads the user id from ClientInfoConfig.
 * The send button in the navigation bar trims the entered text and shows a toast when
 * TextUtil.isValidate rejects it; otherwise it posts uid and nickname with an oauth_signature. A
 * reply with errno 100 opens MainActivity with show_tab 3, any other errno shows the server's
 * errstr, and a network failure shows a generic message.
 */
package com.tortemex.chb;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.privira.AppException;
import com.privira.net.Request;
import com.privira.net.callback.JsonCallback;
import com.tortemex.chb.entities.NewsEntity;
import com.tortemex.chb.ui.LineEditText;
import com.tortemex.chb.ui.NavgationbarView;
import com.tortemex.chb.ui.OnSingleClickListener;
import com.tortemex.chb.untils.ClientInfoConfig;
import com.tortemex.chb.untils.OauthSign;
import com.privira.utilities.TextUtil;
import com.tortemex.chb.untils.ToastUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ModifyNickActivity extends BaseActivity{

	private String uid;
	private Context mContext;
	private LineEditText mEditText;
	private String mNickName;
	@Override
	public void setContentView() {
		setContentView(R.layout.act_nick);
	}

	@Override
	public void initData() {
		uid=ClientInfoConfig.getInstance(this).getUserId();
		mContext=this;
	}

	@Override
	public void initViews() {
		mEditText = (LineEditText) findViewById(R.id.nick_et);
		NavgationbarView navgationbar = (NavgationbarView)findViewById(R.id.navgationbar);
		navgationbar.setTitle(getString(R.string.nick_name));
		navgationbar.setBackItem(ModifyNickActivity.this);
		View sendItem=getLayoutInflater().inflate(R.layout.nav_send, null);
		navgationbar.setRightItem(sendItem);
		sendItem.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void onSingleClick(View v) {
				// The trimmed value is stored in mNickName and passed on, so leading and trailing
				// spaces are never sent.
				mNickName = mEditText.getText().toString().trim();
				if(!TextUtil.isValidate(mNickName)){
					ToastUtils.show(mContext, getString(R.string.please_input_nick));
				}else{
					modifyNicknameRequest(uid, mNickName);
				}
			}
		});
	}
	
	/**
	 * name: 修改个人昵称
	 * parameter: uid  nickname
	 */
	protected void modifyNicknameRequest(String uid,String nickname){
		String url = "http://m.pictorial.example/api.php/user/upNickname";
		ArrayList<NameValuePair> params =new ArrayList<NameValuePair>();
		BasicNameValuePair 	userId = new BasicNameValuePair("uid", uid);
		BasicNameValuePair 	nickName = new BasicNameValuePair("nickname",nickname);
		params.add(userId);
		params.add(nickName);
		// The signature is taken over the URL and the two fields before it is appended, the same
		// way as in MainActivity.checkVersion.
		String oauthSignature = OauthSign.getOauthSignatureKey(url, params);
		params.add(new BasicNameValuePair("oauth_signature",oauthSignature));
		Request mRequest = new Request(url,Request.RequestMethod.POST);
		mRequest.setUrlEncodedFormEntity(params);
		JsonCallback<NewsEntity> nicknameCallback = new JsonCallback<NewsEntity>() {
			
			@Override
			public void onSuccess(NewsEntity newsEntity) {
				if(newsEntity.getErrno() == 100){
					Intent intent = new Intent(mContext,MainActivity.class);
					// 3 is the index MainActivity's onNewIntent uses to select the user tab
					// directly.
					intent.putExtra("show_tab", 3);
					startActivity(intent);
				}else{
					ToastUtils.show(mContext, newsEntity.getErrstr());
				}
			}

			@Override
			public void onFailure(AppException e) {
				ToastUtils.show(mContext, getString(R.string.request_failed));
			}
		}.setReturnClass(NewsEntity.class);
		mRequest.setCallback(nicknameCallback);
		mRequest.execute();
	}

}
