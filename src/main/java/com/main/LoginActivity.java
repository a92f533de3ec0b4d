/*
 * Collects a phone number and password, checks them locally and posts them to the login endpoint.
 * On rbcode 0 it opens MainActivity and stores the credentials in XSharedPreferences. initView
 * fills the fields from the same preference keys that the success branch writes, so a saved login
 * is prefilled on the next visit. The remember checkbox decides whether the password key is
 * written or cleared, and tapping forget password opens ForgetPassActivity.
 */
package com.main;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import fenvozo.greenwinter.breath.R;

import com.fenvozo.util.ConfirmationUtils;
import com.fenvozo.util.HttpUtil;
import com.fenvozo.util.MStartActivity;
import com.fenvozo.util.XJsonHttpResponseHandler;
import com.fenvozo.util.XSharedPreferences;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {

	private EditText etName, etPass;
	private Button btnLogin;
	private CheckBox cbRemberPwd;
	private TextView tvForgetPass,tvToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initView();
		initEvent();
	}

	private void initView() {
		etName = (EditText) findViewById(R.id.et_name);
		etPass = (EditText) findViewById(R.id.et_pass);
		btnLogin = (Button) findViewById(R.id.btn_login);
		cbRemberPwd = (CheckBox) findViewById(R.id.cb_rember_pwd);
		tvForgetPass = (TextView) findViewById(R.id.tv_forget_pass);
		tvToast = (TextView) findViewById(R.id.tv_toast);
		
		String name = XSharedPreferences.getStringData(LoginActivity.this,"fenvozo_username");
		String pass = XSharedPreferences.getStringData(LoginActivity.this,"fenvozo_password");
		if (!TextUtils.isEmpty(name)) {
			etName.setText(name);
		}
		if (!TextUtils.isEmpty(pass)) {
			etPass.setText(pass);
		}
		// The box starts checked on every visit, whatever was chosen before, so the password is
		// kept unless the user unticks it this time.
		cbRemberPwd.setChecked(true);
	}

	private void initEvent() {
		btnLogin.setOnClickListener(this);
		tvForgetPass.setOnClickListener(this);
	}
	public void back(View view){
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			String nameString = etName.getText().toString();
			String pasString = etPass.getText().toString();
			// Checks run in order and stop at the first failure: blank phone, invalid phone, blank
			// password. Only then is the request sent, with the phone trimmed and the password as
			// typed.
			if (TextUtils.isEmpty(nameString.trim())) {
				tvToast.setText("请输入手机号");
			}else if (!ConfirmationUtils.isMobile(nameString.trim())) {
				tvToast.setText("请输入正确的手机号");
				
			}else if (TextUtils.isEmpty(pasString.trim())) {
				tvToast.setText("请输入密码");
			}else {
				tvToast.setText("");
				loginPost(nameString.trim(),pasString);
			}
			break;
		case R.id.tv_forget_pass:
			MStartActivity.go(this, ForgetPassActivity.class);
			break;

		default:
			break;
		}
	}
	
	private void loginPost(final String username,final String password) {
		RequestParams params = new RequestParams();
		params.put("username", username);
		params.put("password", password);
		HttpUtil.post(Constant.SERVER_LOGIN, params,
				new XJsonHttpResponseHandler(this) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							int rbcode = response.getInt("rbcode");
							switch (rbcode) {
							case 0:
								MStartActivity.go(LoginActivity.this,
										MainActivity.class);
								// finish() only schedules the close, so the activity is still a
								// valid Context for the preference writes that follow.
								LoginActivity.this.finish();
								XSharedPreferences.saveStringData(LoginActivity.this,"fenvozo_username", username);
								// The same number is stored under both fenvozo_username, which
								// initView reads back, and fenvozo_phone.
								XSharedPreferences.saveStringData(LoginActivity.this, "fenvozo_phone", username);
								if (cbRemberPwd.isChecked()) {
									XSharedPreferences.saveStringData(LoginActivity.this,"fenvozo_password", password);
								}else {
									// When the box is unticked the saved password key is removed,
									// so the next visit shows an empty password field.
									XSharedPreferences.cleanData("fenvozo_password");
								}
								break;
							case -2:
								tvToast.setText("登陆失败,用户名或密码错误");
								break;
							case -1:
								tvToast.setText("参数错误");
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

}
