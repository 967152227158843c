/*
 * Registration screen: it checks a mobile number, requests an SMS verification code, and sends
 * number, code and password to the register endpoint. Both requests are signed form posts whose
 * JSON reply is parsed into NewsEntity, and errno 100 counts as success. A successful code request
 * starts a one-minute countdown on the send-code button. A Timer task drives it and posts text
 * updates to the UI thread every 250 ms. The flag extra read in onResume decides which tab
 * MainActivity opens after registration, and onDestroy cancels the Timer so no countdown task
 * outlives the screen.
 */
package com.tortemex.chb;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.privira.AppException;
import com.privira.net.Request;
import com.privira.net.callback.JsonCallback;
import com.tortemex.chb.entities.NewsEntity;
import com.tortemex.chb.ui.NavgationbarView;
import com.tortemex.chb.ui.OnSingleClickListener;
import com.tortemex.chb.untils.OauthSign;
import com.privira.utilities.TextUtil;
import com.tortemex.chb.untils.ToastUtils;
import com.privira.utilities.Trace;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 注册
 * 
 */
public class RegisterActiviy extends BaseActivity implements View.OnClickListener {
	private Context context;
	private CheckBox mCheckboxPact;
	private TextView mRegisterLegalTextView;
	private NavgationbarView navgationbar;
	private EditText phone_et;
	private EditText check_et;
	private EditText password_et;
	private Button mBtnSendCode;
	private Button sure_bt;
	
	@Override
	public void setContentView() {
		setContentView(R.layout.act_register);
	}

	@Override
	public void initData() {
		context = this;
	}

	@Override
	public void initViews() {
		navgationbar = (NavgationbarView) findViewById(R.id.navgationbar);
		navgationbar.setTitle(getString(R.string.register));
		navgationbar.setBackItem(this);

		phone_et = (EditText) findViewById(R.id.mobile_et);
		check_et = (EditText) findViewById(R.id.check_et);
		password_et = (EditText) findViewById(R.id.pd_et);
		mBtnSendCode = (Button) findViewById(R.id.getcode_tv);
		sure_bt = (Button) findViewById(R.id.sure_bt);
		mCheckboxPact = (CheckBox) findViewById(R.id.mCheckboxPact);
		mRegisterLegalTextView = (TextView) findViewById(R.id.mRegisterLegalTextView);
		mBtnSendCode.setOnClickListener(this);
		sure_bt.setOnClickListener(this);
		mRegisterLegalTextView.setOnClickListener(this);
		// This single-click listener replaces the plain one set just above, so a tap on sure_bt
		// runs only this sequence: agreement box, phone pattern, non-empty code, non-empty
		// password, then the request.
		sure_bt.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				if(mCheckboxPact.isChecked()){
					String phone_ = phone_et.getText().toString().trim();
					String check_code_ = check_et.getText().toString().trim();
					String password_ = password_et.getText().toString().trim();
					// Accepts 11 digits that start with 1, then 3x, 5x other than 54, 45, 47 or
					// 8x, then eight more digits; for example 13812345678 passes and 15412345678
					// fails.
					if(!phone_.matches("^1(3[\\d]{1}|5[^4,\\D]{1}|45|47|8[\\d])[\\d]{8}$")){
						ToastUtils.show(RegisterActiviy.this, getString(R.string.mobile_error));
					}else {
						if(!TextUtil.isValidate(check_code_)){
							ToastUtils.show(RegisterActiviy.this, getString(R.string.please_input_true_check_code));
							return;
						}
						if(!TextUtil.isValidate(password_)){
							ToastUtils.show(RegisterActiviy.this, getString(R.string.please_input_password));
							return;
						}
						registerRequest(phone_,check_code_,password_); 
					}
				}else {
					ToastUtils.show(RegisterActiviy.this, getString(R.string.argee_register_legal));
					
				}
			
			}
		});
	}
	/**
	 * Defaults to 1, and onResume overwrites it whenever the intent has extras. Bundle.getInt
	 * returns 0 when the flag key is absent, which selects the show_tab 3 branch after
	 * registration.
	 */
	private int flag = 1;

	@Override
	protected void onResume() {
		super.onResume();
		if(getIntent().getExtras()!=null){
			flag = getIntent().getExtras().getInt("flag");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the shared Timer drops any running countdown task, so it cannot post UI
		// updates after the activity is destroyed; a cancelled Timer cannot schedule again.
		mTimer.cancel();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getcode_tv:
			String phone_temp = phone_et.getText().toString().trim();
			// Uses the same number pattern as the submit check, so a code is requested only for a
			// number that registration would also accept.
			if(!phone_temp.matches("^1(3[\\d]{1}|5[^4,\\D]{1}|45|47|8[\\d])[\\d]{8}$")){
			ToastUtils.show(this, getString(R.string.mobile_error));
			} else {
			getVerify(phone_temp);
			}
			break;
		case R.id.mRegisterLegalTextView:
			Intent mIntent = new Intent(context, PactActivity.class);
			mIntent.putExtra("where", "1");
			startActivity(mIntent);
			break;
		default:
			break;	
		}

	}
	/**
	 * 获取验证码
	 */
	protected void getVerify(String mobile) {
		String url = "http://api.example/api.php/index/sendVerify";
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair typePair = new BasicNameValuePair("type", 1 + "");
		NameValuePair mobilePair = new BasicNameValuePair("mobile", mobile );
		params.add(typePair);
		params.add(mobilePair);
		// The signature covers the url and the type and mobile pairs and is computed before
		// oauth_signature is appended, so any parameter added after this line is not covered by
		// it.
		String signatureKey = OauthSign.getOauthSignatureKey(url, params);
		params.add(new BasicNameValuePair("oauth_signature", signatureKey));
		Request mRequest = new Request(url, Request.RequestMethod.POST);
		mRequest.setUrlEncodedFormEntity(params);
		mRequest.setCallback(new JsonCallback<NewsEntity>() {
			@Override
			public void onSuccess(NewsEntity newsEntity) {
				// Any errno other than 100 shows the server's errstr and leaves the button
				// enabled; only success starts the countdown.
				if (newsEntity.getErrno() != 100) {
					ToastUtils.show(RegisterActiviy.this, newsEntity.getErrstr());
					return;
				}
				startTime();
				ToastUtils.show(context, getString(R.string.has_been_send));

			}
			@Override
			public void onFailure(AppException exception) {
				Trace.d(exception.getStatus() + "");
				// An IOException status is reported as a network error; every other failure gets
				// the generic send-failed message.
				if (exception.getStatus() == AppException.EnumException.IOException) {
					ToastUtils.show(context, getString(R.string.net_work_error));
				} else {
					ToastUtils.show(context, getString(R.string.send_failed));
				}

			}
		}.setReturnClass(NewsEntity.class));
		mRequest.execute();
	}
	/**
	 * 注册
	 */
	protected void registerRequest(String mobile, String captcha, String password) {
		String url = "http://api.example/api.php/user/register";
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair mobilePair = new BasicNameValuePair("mobile",mobile);
		NameValuePair captchaPair = new BasicNameValuePair("captcha", captcha);
		NameValuePair passwordPair = new BasicNameValuePair("password", password);
		params.add(mobilePair);
		params.add(captchaPair);
		params.add(passwordPair);
		// Signed over mobile, captcha and password in that order, before the signature pair itself
		// is added.
		String signatureKey = OauthSign.getOauthSignatureKey(url, params);
		params.add(new BasicNameValuePair("oauth_signature", signatureKey));
		Request mRequest = new Request(url, Request.RequestMethod.POST);
		mRequest.setUrlEncodedFormEntity(params);
		mRequest.setCallback(new JsonCallback<NewsEntity>() {
			@Override
			public void onSuccess(NewsEntity newsEntity) {
				Trace.d("errorinfo===>"+newsEntity.getErrstr());
				if (newsEntity.getErrno() == 100) {
					Intent intent = new Intent(RegisterActiviy.this, MainActivity.class);
					// flag 0 asks MainActivity to open tab 3; otherwise the intent carries no
					// show_tab extra.
					if(flag == 0){  
						intent.putExtra("show_tab", 3);
					}
					startActivity(intent);
				} else {
				ToastUtils.show(context, newsEntity.getErrstr());
				}
			}

			@Override
			public void onFailure(AppException exception) {
				Trace.d(exception.getStatus() + "");
				if (exception.getStatus() == AppException.EnumException.IOException) {
					ToastUtils.show(context, getString(R.string.net_work_error));
				} else {
				ToastUtils.show(context, getString(R.string.register_error));
				}

			}
		}.setReturnClass(NewsEntity.class));
		mRequest.execute();
	}

	/**
	 * Countdown length in milliseconds, 60,000, shown as 60 when the button is first disabled.
	 */
	private static final int TIME_DURATION = 1000 * 60;
    private Timer mTimer = new Timer();
    private long startTime = 0;
    private MyTimeTask mCurrentTimeTask;

    
    /**
     * Disables the button and records the start time on the elapsedRealtime clock, which is not
     * affected by wall-clock changes. It then schedules a fresh task on the shared Timer with no
     * delay and a 250 ms period.
     */
    private void startTime(){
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
            // Worked example: 1,400 ms after the start, countDownTime is 58,600 and the label
            // shows round(58.6) = 59 followed by the get_code text.
            final long elapsedTime = SystemClock.elapsedRealtime() - startTime;
            final long countDownTime = TIME_DURATION - elapsedTime;
            // At zero or below, the task cancels itself and restores the button's text, enabled
            // state and colour. The view changes go through runOnUiThread because Timer tasks run
            // on the Timer's own thread.
            if (countDownTime <= 0) {
            	mCurrentTimeTask.cancel();
            	 runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                     	mBtnSendCode.setText(getString(R.string.get_code));
                     	mBtnSendCode.setEnabled(true);
                     	mBtnSendCode.setTextColor(getResources().getColor(R.color.nick_line_color));
                     }
                 });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    	mBtnSendCode.setText(Math.round(countDownTime / 1000f) + getString(R.string.get_code));
                    }
                });
            }
        }
    }
}
