/*
 * Shows comments for one item, identified by the id and type extras, in a CommnetListFragment, and
 * posts new comments from an input box. The fragment receives id and type as arguments and reports
 * through isEmpty whether its list is empty, which toggles the input panel. Sending requires
 * non-empty text and a stored user id; otherwise it opens LoginActivity or shows a toast. After
 * the server accepts a comment the fragment refreshes, the box clears and the panel hides.
 */
package com.tortemex.chb;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.privira.AppException;
import com.privira.net.Request;
import com.privira.net.callback.JsonCallback;
import com.tortemex.chb.entities.NewsEntity;
import com.tortemex.chb.fragment.CommnetListFragment;
import com.tortemex.chb.ui.NavgationbarView;
import com.tortemex.chb.ui.OnSingleClickListener;
import com.tortemex.chb.untils.ClientInfoConfig;
import com.tortemex.chb.untils.OauthSign;
import com.privira.utilities.TextUtil;
import com.tortemex.chb.untils.ToastUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CommentActivity extends BaseActivity implements ICommentResultCallBack {

	private NavgationbarView navgationbar;
	private EditText input_et;
	private Button send_bt;
	private CommnetListFragment mListFragment;
	private String id;
	private String type;
	private Context mContext;
	private String uid;

	@Override
	public void setContentView() {
		// The custom title feature has to be requested before the content view is set, and
		// setFeatureInt then places the navigation bar layout in the title area.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.act_comment);
		getWindow()
				.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.include_navigationbar);
	}

	@Override
	public void initData() {
		// Without extras, id and type stay null and are passed on as null to the fragment and the
		// request.
		if (getIntent().getExtras() != null) {
			id = getIntent().getExtras().getString("id");
			type = getIntent().getExtras().getString("type");
		}

		// The request callbacks below show their toasts through this application context.
		mContext = this.getApplicationContext();

	}

	@Override
	public void initViews() {
		navgationbar = (NavgationbarView) findViewById(R.id.navgationbar);
		navgationbar.setTitle(getString(R.string.comment));
		navgationbar.setBackItem(this);
		mListFragment = CommnetListFragment.newInstanse();
		Bundle mBundle = new Bundle();
		mBundle.putString("id", id);
		mBundle.putString("type", type);
		mListFragment.setArguments(mBundle);

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.list_fl, mListFragment).commit();
		// 输入框
		input_et = (EditText) findViewById(R.id.input_et);
		// 发送按钮
		send_bt = (Button) findViewById(R.id.send_bt);
		send_bt.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void onSingleClick(View v) {
				String input_temp = input_et.getText().toString().trim();
				if (TextUtil.isValidate(input_temp)) {
					// The user id is read at click time, so a login completed since the screen
					// opened is picked up.
					String uid = ClientInfoConfig.getInstance(mContext).getUserId();
					if (TextUtil.isValidate(uid)) {
						sendCommentRequest(id, type, uid, input_temp);
					} else {
						Intent intent = new Intent(mContext, LoginActivity.class);
						intent.putExtra("flag", 2);
						startActivity(intent);
					}
				} else {
					ToastUtils.show(mContext, getString(R.string.please_input_comment));
				}
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		uid = ClientInfoConfig.getInstance(mContext).getUserId();
	}

	/**
	 * 发送评论
	 * 
	 * @param id
	 * @param type
	 * @param uid
	 * @param comment
	 */
	@SuppressWarnings("unchecked")
	protected void sendCommentRequest(String id, String type, String uid,
			String comment) {
		String url = "http://m.chb.example/api.php/index/comment";
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair id_param = new BasicNameValuePair("id", id);
		NameValuePair type_param = new BasicNameValuePair("type", type);
		NameValuePair uid_param = new BasicNameValuePair("uid", uid);
		NameValuePair comment_param = new BasicNameValuePair("comment", comment);
		params.add(id_param);
		params.add(type_param);
		params.add(uid_param);
		params.add(comment_param);
		// The signature is computed over the four fields before oauth_signature is appended, so it
		// does not cover itself; a field added after this line would not be part of the signed
		// input.
		String signatureKey = OauthSign.getOauthSignatureKey(url, params);
		params.add(new BasicNameValuePair("oauth_signature", signatureKey));
		Request mRequest = new Request(url, Request.RequestMethod.POST);
		mRequest.setUrlEncodedFormEntity(params);
		mRequest.setCallback(new JsonCallback<NewsEntity>() {
			@Override
			public void onSuccess(NewsEntity newsEntity) {

				// Only errno 100 counts as success; any other code leaves the input unchanged and
				// shows no message.
				if (newsEntity.getErrno() == 100) {
					mListFragment.onRefresh();
					input_et.setText("");
					findViewById(R.id.part02_fl).setVisibility(View.GONE);
					ToastUtils.show(mContext, getString(R.string.comment_success));

				}

			}

			@Override
			public void onFailure(AppException exception) {
				ToastUtils.show(mContext, getString(R.string.request_failed));
			}
		}.setReturnClass(NewsEntity.class));
		mRequest.execute();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces id and type for later sends; the fragment keeps the arguments it was given in
		// initViews.
		if (intent.getExtras() != null) {
			id = intent.getExtras().getString("id");
			type = intent.getExtras().getString("type");
		}
	}

	@Override
	public void isEmpty(Boolean empty) {
		if (empty) {
			// 显示下方 输入框
			findViewById(R.id.part02_fl).setVisibility(View.VISIBLE);
		} else {
			// 隐藏下方的 输入框
			findViewById(R.id.part02_fl).setVisibility(View.GONE);
		}

	}
}
