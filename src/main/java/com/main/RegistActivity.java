/*
 * Runs a three-step phone registration on one screen: layout1 takes the phone number, layout2 the
 * SMS code and layout3 the password pair, and only one is visible at a time. Each step posts form
 * parameters through HttpUtil and reads the integer "rbcode" from the JSON reply: 0 moves the flow
 * on and negative values put a message in tvToast. A Handler counts down the resend button. After
 * a successful registration, the user's OK on the confirmation dialog logs in with the same
 * credentials and opens MainActivity.
 */
package com.main;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import fenvozo.greenwinter.breath.R;

import com.fenvozo.anim.Anim;
import com.fenvozo.util.ClearEditText;
import com.fenvozo.util.ConfirmationUtils;
import com.fenvozo.util.HttpUtil;
import com.fenvozo.util.MStartActivity;
import com.fenvozo.util.XJsonHttpResponseHandler;
import com.fenvozo.util.XSharedPreferences;
import com.custom.view.IOSToast;
import com.custom.view.Regagreement;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click listener serves every button and the agreement link, dispatching on view id.
 */
public class RegistActivity extends Activity  implements View.OnClickListener{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist);
		initView();
		initEvent();
	}
	
	private TextView tvSendText,tvToast;
	private Button btnCodeTime;
	private LinearLayout layout1,layout2,layout3;
	/**
	 * Screen size read once in initView.
	 */
	private int mWindowWith,mWindowHeight;
	/**
	 * Must run after setContentView, because every findViewById here looks in the regist layout.
	 */
	private void initView() {
		WindowManager wm = this.getWindowManager();  
	    Display display = wm.getDefaultDisplay(); 
	    mWindowWith = display.getWidth();  
	    mWindowHeight = display.getHeight();        
	    tvRegAgreement = (TextView) findViewById(R.id.tv_reg_agreement);
	    ((TextView)findViewById(R.id.tv_title)).setText("手机注册");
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
		tvToast = (TextView)findViewById(R.id.tv_toast);
		tvSendText = (TextView) findViewById(R.id.tv_send_text);
	}
	
	private TextView tvRegAgreement;
	private Button btnGetCode,btnSubmit,btnNext;
	private EditText etCode,etPhone;
	private ClearEditText etPass1,etPass2;
	
	private void initEvent(){
		btnGetCode.setOnClickListener(this);
		btnCodeTime.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		tvRegAgreement.setOnClickListener(this);
	}
	
	
	boolean isOpenPop;
	private PopupWindow popRegAgreement;
	
	@Override
	public void onClick(View v) {
		// Each branch checks its input locally and writes the error to tvToast before any request
		// is sent, so an empty or invalid field never reaches the server.
		switch (v.getId()) {
		case R.id.btn_next://校验验证码
			String codeString = etCode.getText().toString();
			if (TextUtils.isEmpty(codeString)) {
				tvToast.setText("请输入验证码！");
				return;
			}
			verifyCode(codeString);
			break;
		case R.id.btn_get_code://获取验证码
			// Stored in a field because the resend button and verifyCode both reuse this number
			// rather than re-reading the input.
			phoneNum = etPhone.getText().toString();
			if(TextUtils.isEmpty(phoneNum.trim())){
				tvToast.setText("请输入手机号！");
				return;
			}
			if (!ConfirmationUtils.isMobile(phoneNum)) {
				tvToast.setText("请输入正确的手机号！");
				return;
			}
			sendCode();
			break;
		case R.id.btn_code_time://再次发送验证码
			// No validation here: the button is only clickable after a send has succeeded, so
			// phoneNum already holds a checked number.
			sendCode();
			break;
		case R.id.tv_reg_agreement:
			new Regagreement(this).show();
			break;
		case R.id.btn_submit://提交注册
			String pass1 = etPass1.getText().toString();
			String pass2 = etPass2.getText().toString();
			// Blank or whitespace-only passwords are rejected before the two are compared, so "  "
			// and "  " do not pass as matching.
			if (TextUtils.isEmpty(pass1.trim())||TextUtils.isEmpty(pass2.trim())) {
				tvToast.setText("请输入密码！");
				return;
			}
			if(!pass1.equals(pass2)){
				tvToast.setText("两次输入的密码不一致！");
				return;
			}
			tvToast.setText("");
			regPost();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Seconds left before a resend is allowed; the Handler lowers it and puts it back to 60 when
	 * it runs out.
	 */
	private int smsTime = 60;
	private String phoneNum;
	/**
	 * Sends phoneNum with type "0". On rbcode 0 it shows the code step and starts the countdown;
	 * on any other value the user stays on the current step.
	 */
	private void sendCode(){
		RequestParams params = new RequestParams();
		params.put("username", phoneNum);
		params.put("type", "0");
		HttpUtil.post(Constant.SERVER_SEND_CODE, params, 
		new XJsonHttpResponseHandler(this){
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				try {
					int rbcode=response.getInt("rbcode");
					switch (rbcode) {
					case -1://-1：参数格式错误
						tvToast.setText("参数错误");
						break;
					case -2://-2：一分钟重发
						tvToast.setText("一分钟后再请求");
						break;
					case -3://-3:手机号已注册
						tvToast.setText("该手机号已经注册");
						break;
					case 0://验证码已发送成功
						// Hides all three steps first, so exactly one is visible whichever step
						// was shown before.
						Anim.invisibleViews(layout1,layout2,layout3);
						layout2.setVisibility(View.VISIBLE);
						tvSendText.setText("验证码已发送至：  "+phoneNum);
						// Message 0 is handled at once, so the button shows "60s" straight away.
						mHandler.sendEmptyMessage(0);
						// Locks the resend button until the countdown reaches zero.
						btnCodeTime.setClickable(false);
						tvToast.setText("");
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
	
	/**
	 * Verifies the code against phoneNum on the server and reveals the password step only when it
	 * answers 0.
	 */
	private void verifyCode(String code){
		RequestParams params = new RequestParams();
		params.put("username", phoneNum);
		params.put("authcode", code);
		HttpUtil.post(Constant.SERVER_VERIFY_CODE, params, 
		new XJsonHttpResponseHandler(this){
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				try {
					int rbcode=response.getInt("rbcode");
					switch (rbcode) {
					case -1://-1：参数格式错误
						tvToast.setText("参数错误");
						break;
					case -2://-2：验证码过期
						tvToast.setText("验证码已过期");
						break;
					case -3://验证码错误
						tvToast.setText("验证码输入错误");
						break;
					case 0://验证成功,显示设置密码页面
						Anim.invisibleViews(layout1,layout2,layout3);
						layout3.setVisibility(View.VISIBLE);
						tvToast.setText("");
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
	
	/**
	 * Sends the phone and code fields as currently typed together with the first password; the
	 * caller has already checked that the two passwords match. Note that the code numbers here
	 * differ from the send and verify calls (-1 is a wrong code, -2 a parameter error).
	 */
	private void regPost(){
		RequestParams params = new RequestParams();
		// Final so the dialog listener below can use these values in the follow-up login.
		final String username = etPhone.getText().toString() ;
		final String password =  etPass1.getText().toString();
		params.put("username", username);
		params.put("authcode", etCode.getText().toString());
		params.put("password", password);
		params.put("fromwhere", "1");
		HttpUtil.post(Constant.SERVER_REGIST, params,
		new XJsonHttpResponseHandler(this){
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject json) {
				try {
					int rbcode=json.getInt("rbcode");
					switch (rbcode) {
					case -1://-1:验证码错误
						tvToast.setText("验证码输入错误！");
						break;
					case -2://-2：参数错误
						tvToast.setText("参数错误！");
						break;
					case -3://-3:验证码已过期
						tvToast.setText("验证码已无效！");
						break;
					case -4://-4:该手机号已注册
						tvToast.setText("该手机号已经注册！");
						break;
					case -5://-5:操作数据库
						tvToast.setText("操作数据库失败！");
						break;
					case 0:
						// Login starts only when the user confirms the dialog, not when the reply
						// arrives.
						new IOSToast(RegistActivity.this, "注册成功！", new IOSToast.OnDialogListener() {
							@Override
							public void onOkClick() {
								loginPost(username,password);
							}
						}).show();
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
	
	
	/**
	 * Logs in with the freshly registered credentials. On success it opens MainActivity, closes
	 * this screen and stores the phone under "fenvozo_phone".
	 */
	private void loginPost(final String username,final String password){
		RequestParams params = new RequestParams();
		params.put("username", username);
		params.put("password", password);
		HttpUtil.post(Constant.SERVER_LOGIN, params,
		new XJsonHttpResponseHandler(this){
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				try {
					int rbcode=response.getInt("rbcode");
					switch (rbcode) {
					case -2://登录失败
						tvToast.setText("登陆失败,请检查用户名或密码是否正确！");
						break;
					case -1:
						tvToast.setText("参数错误");
						break;
					case 0://登录成功
						MStartActivity.go(RegistActivity.this, MainActivity.class);
						finish();
						XSharedPreferences.saveStringData(RegistActivity.this, "fenvozo_phone", username);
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
	
	//发送验证码倒计时
		private Handler mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// Each pass shows the remaining seconds and schedules itself one second later.
					// For example, the display runs 60s, 59s … 1s, and on the 61st message, about
					// 60 seconds in, smsTime is 0 and the else branch runs.
					if(smsTime > 0){
						btnCodeTime.setText(smsTime+"s");
						smsTime--;
						mHandler.sendEmptyMessageDelayed(0, 1000);		
					}else {
						// Resetting to 60 makes the next resend start a full countdown again.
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

	/**
	 * Used as a layout-side click target for the title bar's back action.
	 */
	public void back(View v){
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending delayed messages would otherwise keep touching the button after the activity is
		// gone.
		mHandler.removeMessages(0);//页面关闭后不再倒计时
	}
}
