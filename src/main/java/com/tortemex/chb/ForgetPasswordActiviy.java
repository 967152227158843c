/*
 * Resets a forgotten password by phone number and SMS code, then signs in with the new password.
 * The send-code button checks the number and calls getVerify; a response with errno 100 starts a
 * 60-second countdown that keeps the button disabled. The confirm button checks the number, the
 * code and the password before getPasswordRequest, and its success chains into login and
 * LoginJson, which store the returned uid and open MainActivity. Every request signs its form
 * fields with OauthSign and appends the result as oauth_signature.
 */
package com.tortemex.chb;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.privira.AppException;
import com.privira.net.Request;
import com.privira.net.callback.JsonCallback;
import com.tortemex.chb.entities.LoginEntity;
import com.tortemex.chb.entities.NewsEntity;
import com.tortemex.chb.ui.NavgationbarView;
import com.tortemex.chb.ui.OnSingleClickListener;
import com.tortemex.chb.untils.ClientInfoConfig;
import com.tortemex.chb.untils.OauthSign;
import com.privira.utilities.TextUtil;
import com.tortemex.chb.untils.ToastUtils;
import com.privira.utilities.Trace;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ForgetPasswordActiviy extends BaseActivity implements View.OnClickListener  {
	
	private Context mContext;
	private EditText mobile_et;
	private EditText password_et;
	private EditText check_code_et;
	private Button mBtnSendCode;
	private Button sure_bt;
	/**
	 * Cooldown in milliseconds before another code may be requested: 60000, shown as 60 when it
	 * starts.
	 */
	private static final int TIME_DURATION = 1000 * 60;// hint for the user
												// you can wait check code
	private long startTime = 0;// the task start time
	/**
	 * One Timer serves every countdown and is cancelled only in onDestroy.
	 */
	private Timer mTimer = new Timer();
	private MyTimeTask mCurrentTimeTask;
	@Override
	public void setContentView() {
		setContentView(R.layout.act_reset);
	}

	@Override
	public void initData() {
		mContext = getApplicationContext();
	}

	@Override
	public void initViews() {
		NavgationbarView navgationbar = (NavgationbarView) findViewById(R.id.navgationbar);
		navgationbar.setTitle(getString(R.string.get_password));
		navgationbar.setBackItem(this);
		mobile_et = (EditText) findViewById(R.id.mobile_et);
		password_et = (EditText) findViewById(R.id.password_et);
		check_code_et = (EditText) findViewById(R.id.check_code_et);
		mBtnSendCode = (Button) findViewById(R.id.getcode_tv);
		sure_bt = (Button) findViewById(R.id.sure_bt);
		mBtnSendCode.setOnClickListener(this);
		// Checks run in order, first the number, then the code, then the password; the first
		// failure shows its toast and stops.
		sure_bt.setOnClickListener(new OnSingleClickListener(){
			@Override
			public void onSingleClick(View v) {
				String phone_ = mobile_et.getText().toString().trim();
				String check_code_ = check_code_et.getText().toString().trim();
				String password_ = password_et.getText().toString().trim();
				// Same mobile pattern as the send-code button; the two must be changed together.
				if(!phone_.matches("^1(3[\\d]{1}|5[^4,\\D]{1}|45|47|8[\\d])[\\d]{8}$")){
					ToastUtils.show(mContext, getString(R.string.mobile_error));
				}else{
					if(!TextUtil.isValidate(check_code_)){
						ToastUtils.show(mContext, getString(R.string.please_input_true_check_code));
						return;
					}
					if(!TextUtil.isValidate(password_)){
						ToastUtils.show(mContext, getString(R.string.please_input_password));
						return;
					}
					getPasswordRequest(phone_,check_code_,password_);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//send the check code number.
		case R.id.getcode_tv:
			String phone_temp = mobile_et.getText().toString().trim();
			if(!phone_temp.matches("^1(3[\\d]{1}|5[^4,\\D]{1}|45|47|8[\\d])[\\d]{8}$")){
				ToastUtils.show(mContext, getString(R.string.mobile_error));
			}else{
				getVerify(phone_temp);
			}
			break;
		default:
			break;
		}
		
	}
	/**
	 * send the random number to the mobile phone
	 * @param mobile
	 */
	protected void getVerify(String mobile) {
		String url = "http://m.service.example/api.php/index/sendVerify";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair type = new BasicNameValuePair("type", "2");
		NameValuePair mobileParams = new BasicNameValuePair("mobile", mobile);
		params.add(type);
		params.add(mobileParams);
		// The signature covers only the params added so far, so oauth_signature has to be appended
		// last.
		String key = OauthSign.getOauthSignatureKey(url, params);
		NameValuePair oauth_signature = new BasicNameValuePair("oauth_signature", key);
		params.add(oauth_signature);
		Request mRequest = new Request(url, Request.RequestMethod.POST);
		mRequest.setUrlEncodedFormEntity(params);
		mRequest.setCallback(new JsonCallback<NewsEntity>() {

			@Override
			public void onSuccess(NewsEntity newsEntity) {
				// Only errno 100 counts as sent; any other value shows the server's errstr and
				// leaves the button usable.
				if(newsEntity.getErrno() != 100){
					ToastUtils.show(mContext, newsEntity.getErrstr());
					return;
				}
				startTime();
				ToastUtils.show(mContext, getString(R.string.has_been_send));
			}

			@Override
			public void onFailure(AppException exception) {
				// An IOException status is reported as a network error, and every other failure as
				// a send failure.
				if(exception.getStatus() == AppException.EnumException.IOException){
					ToastUtils.show(mContext, getString(R.string.net_work_error));
				}else{
					ToastUtils.show(mContext, getString(R.string.send_failed));	
				}
			}
		}.setReturnClass(NewsEntity.class));
		mRequest.execute();
	}
	/***
	 * reset the password
	 * @param mobile
	 * @param captcha
	 * @param password
	 */
	protected void getPasswordRequest(String mobile,String captcha,String password) {
		String url = "http://m.service.example/api.php/user/findPassword";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair mobileParams = new BasicNameValuePair("mobile", mobile);
		NameValuePair captchaParams = new BasicNameValuePair("captcha", captcha);
		NameValuePair passwordParams = new BasicNameValuePair("password", password);
		params.add(mobileParams);
		params.add(captchaParams);
		params.add(passwordParams);
		String key = OauthSign.getOauthSignatureKey(url, params);
		NameValuePair oauth_signature = new BasicNameValuePair("oauth_signature", key);
		params.add(oauth_signature);
		Request mRequest = new Request(url, Request.RequestMethod.POST);
		mRequest.setUrlEncodedFormEntity(params);
		mRequest.setCallback(new JsonCallback<NewsEntity>() {

			@Override
			public void onSuccess(NewsEntity newsEntity) {
				// On errno 100 the new password is used right away to log in; otherwise the
				// server's message is shown.
				if(newsEntity.getErrno() == 100){
  					login();
				}else{
					ToastUtils.show(mContext, newsEntity.getErrstr());	
				}	
			}

			@Override
			public void onFailure(AppException exception) {
				if(exception.getStatus() == AppException.EnumException.IOException){
					ToastUtils.show(mContext, getString(R.string.net_work_error));
				}else{
					ToastUtils.show(mContext, getString(R.string.request_failed));	
				}
			}
		}.setReturnClass(NewsEntity.class));
		mRequest.execute();
	}
	/**
	 * start check code is not able to used,
	 * when down time is over,you can use it.
	 */
	private void startTime() {
		// Disables the button and shows 60, then polls every 250 ms, starting immediately.
		mBtnSendCode.setEnabled(false);
		mBtnSendCode.setText(TIME_DURATION / 1000 + "");
		mBtnSendCode.setTextColor(Color.GRAY);
		startTime = SystemClock.elapsedRealtime();
		mCurrentTimeTask = new MyTimeTask();
		mTimer.schedule(mCurrentTimeTask, 0, 250);
	}
	class MyTimeTask extends TimerTask {
		@Override
		public void run() {
			// Remaining milliseconds come from elapsed time; for example, 14600 ms left shows 15
			// through Math.round. The task runs on the Timer thread, so every view change goes
			// through runOnUiThread.
			final long countDownTime = TIME_DURATION
					- (SystemClock.elapsedRealtime() - startTime);
			if (countDownTime <= 0) {
				// mCurrentTimeTask is this task, so cancelling it stops further runs while the
				// shared Timer stays usable for the next countdown.
				mCurrentTimeTask.cancel();
				runOnUiThread(new Runnable() {
					public void run() {
						mBtnSendCode.setText(getString(R.string.get_code));
						mBtnSendCode.setEnabled(true);
						mBtnSendCode.setTextColor(getResources().getColor(R.color.nick_line_color));
					}
				});
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						mBtnSendCode.setText(Math.round((float) countDownTime / 1000) + getString(R.string.get_code));
					}
				});
			}
		}
	}
	/**
	 * login with the new password
	 */
	private void login() {
		// Reads the fields again, so the login uses whatever they hold when the reset response
		// arrives.
		String phone = mobile_et.getText().toString().trim();
		String password = password_et.getText().toString().trim();
		LoginJson(phone, password);
	}
	protected void LoginJson(String mobile,String password) {
		String url = "http://m.service.example/api.php/user/login";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair mobileParams = new BasicNameValuePair("mobile", mobile);
		NameValuePair passwordParams = new BasicNameValuePair("password", password);
		params.add(mobileParams);
		params.add(passwordParams);
		String key = OauthSign.getOauthSignatureKey(url, params);
		NameValuePair oauth_signature = new BasicNameValuePair("oauth_signature", key);
		params.add(oauth_signature);
		Request mRequest = new Request(url, Request.RequestMethod.POST);
		mRequest.setUrlEncodedFormEntity(params);
		mRequest.setCallback(new JsonCallback<LoginEntity>() {

			@Override
			public void onSuccess(LoginEntity loginEntity) {
				// Only errno 100 stores the uid and opens MainActivity on tab 0.
				if(loginEntity.getErrno() == 100){
					ClientInfoConfig.getInstance(mContext).setUserId(loginEntity.getInfo().getUid());
					Intent intent = new Intent(mContext, MainActivity.class);
					intent.putExtra("show_tab", 0);
					startActivity(intent);
				  }else{
					  ToastUtils.show(mContext, loginEntity.getErrstr());
				  }
			}

			@Override
			public void onFailure(AppException exception) {
				Trace.d(getString(R.string.login_failed));
				ToastUtils.show(mContext, getString(R.string.login_failed));
			}
		}.setReturnClass(LoginEntity.class));
		mRequest.execute();	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the Timer stops a running countdown, so it no longer posts updates to this
		// screen's views.
		mTimer.cancel();
	}

}
