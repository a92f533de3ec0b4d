/*
 * Shows the entry page with two buttons that share one click handler, which opens LoginActivity or
 * RegistActivity depending on the view id. The page does not finish itself, so Back from either
 * screen returns here.
 */
package com.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import fenvozo.greenwinter.breath.R;

import com.fenvozo.util.MStartActivity;

/**
 * 登录或注册的入口页
 */
public class FirstActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_page);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.btn_reg).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			MStartActivity.go(this, LoginActivity.class);
			break;
		case R.id.btn_reg:
			MStartActivity.go(this, RegistActivity.class);
			break;
		}
	}
}
