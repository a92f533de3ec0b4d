/*
 * Drives the reset-password flow over three panels shown one at a time: layout1 takes the phone
 * number, layout2 the SMS code, and layout3 the new password twice. Button clicks in onClick
 * validate input and call sendCode, verifyCode or resetPost. Each posts to a Constant endpoint and
 * reads the integer rbcode from the JSON reply, then either switches panels or writes a message
 * into tvToast. A successful sendCode also starts a once-per-second countdown on mHandler that
 * keeps the resend button disabled until smsTime reaches zero. The final request resends the phone
 * number and code with the new password, and success shows a dialog whose OK closes the activity.
 */
package com.main;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import fenvozo.greenwinter.breath.R;

import com.fenvozo.anim.Anim;
import com.fenvozo.util.ClearEditText;
import com.fenvozo.util.ConfirmationUtils;
import com.fenvozo.util.HttpUtil;
import com.fenvozo.util.XJsonHttpResponseHandler;
import com.custom.view.IOSToast;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassActivity extends Activity implements View.OnClickListener {

	private LinearLayout layout1,layout2,layout3;
	private Button btnGetCode,btnCodeTime,btnNext,btnSubmit;
	private EditText etPhone,etCode;
	private ClearEditText etPass1,etPass2;
	private TextView tvToast,tvSendText;
	
	/**
	 * Set only when the get-code button passes validation; it holds the untrimmed field text and
	 * is used solely for the sent-to message on the code panel.
	 */
	private String phoneNum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_pass);
		initView();
		initEvent();
	}

	private void initView() {
		((TextView) findViewById(R.id.tv_title)).setText("重设密码");
		layout1 = (LinearLayout) findViewById(R.id.layout1);
		layout2 = (LinearLayout) findViewById(R.id.layout2);
		layout3 = (LinearLayout) findViewById(R.id.layout3);
		btnGetCode = (Button) findViewById(R.id.btn_get_code);
		btnCodeTime = (Button) findViewById(R.id.btn_code_time);
		btnNext = (Button) findViewById(R.id.btn_next);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		etPhone = (EditText) findViewById(R.id.et_phone);

		etCode = (EditText) findViewById(R.id.et_code);
		etPass1 = (ClearEditText) findViewById(R.id.et_pass1);
		etPass2 = (ClearEditText) findViewById(R.id.et_pass2);
		
		tvToast = (TextView) findViewById(R.id.tv_toast);
		tvSendText = (TextView) findViewById(R.id.tv_send_text);
		
	}

	private void initEvent() {
		btnGetCode.setOnClickListener(this);
		btnCodeTime.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
	}
	public void back(View view){
		this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending countdown message so the loop stops re-posting itself and touching the
		// button after the screen is gone.
		mHandler.removeMessages(0);// 页面关闭后不再倒计时
	}
	
    /**
     * Seconds left before resending is allowed; shared by the handler loop and reset to 60 when
     * the countdown ends.
     */
    private int smsTime = 60;
	// 重发按钮的倒计时，每秒一次
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Each message shows the current value and re-posts itself one second later.
				// Starting at 60, the button reads 60s, 59s and so on down to 1s. The 61st message
				// finds 0, restores 60 and re-enables the button as 重发.
				if (smsTime > 0) {
					btnCodeTime.setText(smsTime + "s");
					smsTime--;
					mHandler.sendEmptyMessageDelayed(0, 1000);
				} else {
					smsTime = 60;
					btnCodeTime.setText("重发");
					btnCodeTime.setClickable(true);
				}
				break;
			default:
				break;
			}
		}
	};
	
	private void sendCode() {
		System.out.println("========发送验证码========");
		RequestParams params = new RequestParams();
		params.put("username", etPhone.getText().toString());
		params.put("type", "1");
		HttpUtil.post(Constant.SERVER_SEND_CODE, params,
				new XJsonHttpResponseHandler(ForgetPassActivity.this) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							int rbcode = response.getInt("rbcode");
							switch (rbcode) {
							case 0:// 发送成功
								// Passes all three panels to Anim.invisibleViews, then makes
								// layout2, the code entry, visible.
								Anim.invisibleViews(layout1, layout2,layout3);
								layout2.setVisibility(View.VISIBLE);
								tvSendText.setText("验证码已发送至：  "+phoneNum);
								// Starts the countdown; making the resend button unclickable stops
								// a second click from starting another message chain, which would
								// decrement smsTime twice per second.
								mHandler.sendEmptyMessage(0);
								btnCodeTime.setClickable(false);
								tvToast.setText("");
								break;
							case -1:// 参数错误
								tvToast.setText("参数错误");
								break;
							case -2:// 一分钟后再请求
								tvToast.setText("一分钟后再请求");
								break;
							case -3:// 该手机号已经注册
								tvToast.setText("该手机号已经注册");
								break;
							case -4:// 发送失败
								tvToast.setText("发送失败");
								break;
							default:
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	private void verifyCode(String code) {
		System.out.println("========验证验证码========");
		RequestParams params = new RequestParams();
		params.put("username", etPhone.getText().toString());
		params.put("authcode", code);
		HttpUtil.post(Constant.SERVER_VERIFY_CODE, params,
				new XJsonHttpResponseHandler(ForgetPassActivity.this) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							int rbcode = response.getInt("rbcode");
							switch (rbcode) {
							case 0:
								Anim.invisibleViews(layout1, layout2,layout3);
								layout3.setVisibility(View.VISIBLE);
								tvToast.setText("");
								break;
							case -1:
								tvToast.setText("参数错误");
								break;
							case -2:
								tvToast.setText("验证码已过期");
								break;
							case -3:
								tvToast.setText("验证码输入错误");
								break;
							default:
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	private void resetPost(String password) {
		System.out.println("========提交密码修改信息========");
		RequestParams params = new RequestParams();
		params.put("username", etPhone.getText().toString());
		// The code is read again from etCode rather than passed on from verifyCode, so the server
		// receives it a second time along with the new password.
		params.put("authcode", etCode.getText().toString());
		params.put("newpassword", password);
		HttpUtil.post(Constant.SERVER_FORGOT_PASSWORD, params,
				new XJsonHttpResponseHandler(ForgetPassActivity.this) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							int rbcode = response.getInt("rbcode");
							switch (rbcode) {
							case 0:
								new IOSToast(ForgetPassActivity.this, "重置密码成功！", new IOSToast.OnDialogListener() {
			                        @Override
			                        public void onOkClick() {
			                        	ForgetPassActivity.this.finish();
			                        }
			                    }).show();
								break;
							case -1:
								// On -1 and -3 the user is sent back to the code panel so a new
								// code can be entered or requested.
								Anim.invisibleViews(layout1, layout2,layout3);
								layout2.setVisibility(View.VISIBLE);
								tvToast.setText("验证码输入错误");
								break;
							case -2:
								tvToast.setText("参数错误,请返回重试！");
								break;
							case -3:
								Anim.invisibleViews(layout1, layout2,layout3);
								layout2.setVisibility(View.VISIBLE);
								tvToast.setText("验证码已无效");
								break;
							default:
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get_code:
			// Checks run on the trimmed text, but the stored value and the text sendCode posts
			// keep any surrounding spaces.
			phoneNum = etPhone.getText().toString();
			if (TextUtils.isEmpty(phoneNum.trim())) {
				tvToast.setText("请输入手机号！");
			} else if (!ConfirmationUtils.isMobile(phoneNum.trim())) {
				tvToast.setText("请输入正确的手机号！");
			} else {
				System.out.println("点击了获取验证码按钮");
				sendCode();
				
			}
			break;
		case R.id.btn_code_time:
			// Resend posts the current phone field without re-running the validation above.
			System.out.println("点击了【从新】发送验证码");
			sendCode();
			break;
		case R.id.btn_next:
			String codeString = etCode.getText().toString();
			if (TextUtils.isEmpty(codeString.trim())) {
				tvToast.setText("请输入验证码！");
			} else {
				verifyCode(codeString);
			}
			break;
		case R.id.btn_submit:
			String pass1 = etPass1.getText().toString();
			String pass2 = etPass2.getText().toString();
			// Blank means empty after trimming; the match below compares the untrimmed strings,
			// and pass1 is sent exactly as typed.
			if (TextUtils.isEmpty(pass1.trim()) || TextUtils.isEmpty(pass2.trim())) {
				tvToast.setText("请输入密码！");
			} else{
				if (pass1.equals(pass2)) {
					tvToast.setText("");
					resetPost(pass1);
				} else {
					tvToast.setText("两次输入的密码不一致！");
				}
			}
			break;

		default:
			break;
		}
	}

}
