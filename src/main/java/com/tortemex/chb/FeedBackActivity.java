/*
 * Collects feedback text from an input field and posts it, signed, to the feedback endpoint when
 * the send item in the navigation bar is tapped. Empty text only raises a toast. A success code
 * shows a toast and opens SetActivity. Failures are reported according to whether an IOException
 * caused them.
 */
package com.tortemex.chb;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.privira.AppException;
import com.privira.net.Request;
import com.privira.net.callback.JsonCallback;
import com.tortemex.chb.entities.LoginEntity;
import com.tortemex.chb.ui.NavgationbarView;
import com.tortemex.chb.ui.OnSingleClickListener;
import com.tortemex.chb.untils.OauthSign;
import com.privira.utilities.TextUtil;
import com.tortemex.chb.untils.ToastUtils;
import com.privira.utilities.Trace;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * <p>
 * 类描述:反馈问题的Activity
 * </p>
 */
public class FeedBackActivity extends BaseActivity {
	private EditText feedback_et;
	private Context mContext;
	private String desc;

	@Override
	public void setContentView() {
		setContentView(R.layout.act_feedback);
	}

	@Override
	public void initData() {
		// The activity itself is the context, so the toasts and the SetActivity intent are built
		// from it.
		mContext = this;
	}

	@Override
	public void initViews() {
		NavgationbarView navgationbar = (NavgationbarView) findViewById(R.id.navgationbar);
		FrameLayout layout = (FrameLayout) findViewById(R.id.layout_nav_item_right);
		navgationbar.setTitle(getString(R.string.feedback));
		navgationbar.setBackItem(this);
		View sendItem = getLayoutInflater().inflate(R.layout.nav_send, null);
		navgationbar.setRightItem(sendItem);
		sendItem.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void onSingleClick(View v) {
				// The field is looked up on each tap, and its trimmed text is also kept in desc.
				feedback_et = (EditText) findViewById(R.id.mfeedkacket);
				desc = feedback_et.getText().toString().trim();
				if (!TextUtil.isValidate(desc)) {
					ToastUtils.show(FeedBackActivity.this, "请输入描述信息！");
				} else {
					FeedbackJson(desc);
				}
			}
		});


	}

	/**
	 * 向服务器提交反馈.
	 * 
	 * @param content
	 *            反馈的内容.
	 */
	@SuppressWarnings("unchecked")
	protected void FeedbackJson(String content) {
		String url = "http://m.chb.example/api.php/index/feedBack";
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair contentPair = new BasicNameValuePair("content", content);
		params.add(contentPair);
		// The signature covers only the content field; it is appended afterwards, so it is not
		// part of its own input.
		String signatureKey = OauthSign.getOauthSignatureKey(url, params);
		params.add(new BasicNameValuePair("oauth_signature", signatureKey));
		Request mRequest = new Request(url, Request.RequestMethod.POST);
		mRequest.setUrlEncodedFormEntity(params);

		mRequest.setCallback(new JsonCallback<LoginEntity>() {

			@Override
			public void onSuccess(LoginEntity loginEntity) {
				// Only errno 100 produces a response; other codes show nothing.
				if (loginEntity.getErrno() == 100) {
					ToastUtils.show(mContext, getString(R.string.send_success));
					Intent intent = new Intent(mContext, SetActivity.class);
					startActivity(intent);
				}

			}

			@Override
			public void onFailure(AppException exception) {
				Trace.d(exception.getStatus() + "");
				// An IOException status gets the network error text, and any other failure gets
				// the generic send-failed text.
				if (exception.getStatus() == AppException.EnumException.IOException) {

					ToastUtils.show(mContext, getString(R.string.net_work_error));
				} else {
					ToastUtils.show(mContext, getString(R.string.send_failed));
				}
			}
		}.setReturnClass(LoginEntity.class));
		mRequest.execute();
	}

}
