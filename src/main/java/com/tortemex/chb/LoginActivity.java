/*
 * Validates the phone number and password locally, then posts them with a signature. On errno 100
 * it stores the returned uid in ClientInfoConfig and closes. The flag decides whether MainActivity
 * is reopened, and it is also forwarded to registration.
 */
package com.tortemex.chb;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.privira.AppException;
import com.privira.net.Request;
import com.privira.net.callback.JsonCallback;
import com.privira.utilities.TextUtil;
import com.tortemex.chb.entities.LoginEntity;
import com.tortemex.chb.ui.NavgationbarView;
import com.tortemex.chb.ui.OnSingleClickListener;
import com.tortemex.chb.untils.ClientInfoConfig;
import com.tortemex.chb.untils.OauthSign;
import com.tortemex.chb.untils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 登录. The "flag" extra says who asked: 0 the "me" tab, which is shown again after logging in;
 * 1 photo upload, 2 comment and 3 complaint, which get back their own screen.
 */
public class LoginActivity extends BaseActivity {

	private Context mContext;
	private EditText mobile_et;
	private EditText password_et;
	private int flag;

	@Override
	public void setContentView() {
		setContentView(R.layout.act_login);
	}

	@Override
	public void initData() {
		mContext = this;
		// A missing extra counts as 0, the "me" tab case.
		flag = getIntent().getIntExtra("flag", 0);
	}

	@Override
	public void initViews() {
		NavgationbarView navgationbar = (NavgationbarView) findViewById(R.id.navgationbar);
		navgationbar.setTitle(getString(R.string.login));
		navgationbar.setBackItem(this);
		mobile_et = (EditText) findViewById(R.id.mobile_et);
		password_et = (EditText) findViewById(R.id.password_et);
		findViewById(R.id.login_bt).setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				// Both fields are trimmed, so the password sent never has leading or trailing
				// spaces.
				String phone_ = mobile_et.getText().toString().trim();
				String password_ = password_et.getText().toString().trim();
				// Accepts only 11-digit numbers that start with 1 and whose next digits match the
				// prefixes in the pattern; anything else stops here with a toast.
				if (!phone_.matches("^1(3[\\d]{1}|5[^4,\\D]{1}|45|47|8[\\d])[\\d]{8}$")) {
					ToastUtils.show(mContext, getString(R.string.mobile_error));
				} else if (!TextUtil.isValidate(password_)) {
					ToastUtils.show(mContext, getString(R.string.please_input_password));
				} else {
					LoginJson(phone_, password_);
				}
			}
		});
		findViewById(R.id.register_tv).setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				Intent intent = new Intent(mContext, RegisterActiviy.class);
				// Forwards the caller's flag unchanged to the registration screen.
				intent.putExtra("flag", flag);
				startActivity(intent);
			}
		});
		findViewById(R.id.forget_tv).setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				startActivity(new Intent(mContext, ForgetPasswordActiviy.class));
			}
		});
	}

	protected void LoginJson(String mobile, String password) {
		String url = "http://m.service.example/api.php/user/login";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("password", password));
		// Computed over the url with mobile and password only; the signature pair is appended
		// after it.
		String key = OauthSign.getOauthSignatureKey(url, params);
		params.add(new BasicNameValuePair("oauth_signature", key));
		Request mRequest = new Request(url, Request.RequestMethod.POST);
		mRequest.setUrlEncodedFormEntity(params);
		mRequest.setCallback(new JsonCallback<LoginEntity>() {

			@Override
			public void onSuccess(LoginEntity loginEntity) {
				if (loginEntity.getErrno() == 100) {
					// Stored before any new screen starts or this one finishes.
					ClientInfoConfig.getInstance(mContext).setUserId(loginEntity.getInfo().getUid());
					// Only the "me" tab case reopens MainActivity, on tab 3; other callers return
					// to their own screen when this one finishes.
					if (flag == 0) {
						Intent intent = new Intent(mContext, MainActivity.class);
						intent.putExtra("show_tab", 3);
						startActivity(intent);
					}
					// Runs for every flag, closing the login screen after a successful login.
					finish();
				} else {
					// The server's errstr is shown as is, unlike network and parse failures, which
					// get a fixed message.
					ToastUtils.show(mContext, loginEntity.getErrstr());
				}
			}

			@Override
			public void onFailure(AppException exception) {
				ToastUtils.show(mContext, getString(R.string.login_failed));
			}
		}.setReturnClass(LoginEntity.class));
		mRequest.execute();
	}

}
