/*
 * Shows a non-cancelable notice that reuses the ios_toast layout with fixed text asking the user
 * to log in again. Its button cancels the dialog, passes LoginActivity to MStartActivity.go, and
 * finishes the host activity.
 */
package com.custom.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import fenvozo.greenwinter.breath.R;

import com.fenvozo.util.MStartActivity;
import com.main.LoginActivity;

/**
 *	登录提示类
 */
public class LoginToast extends Dialog {
	private Context context;
	
	/**
	 * The context must be an Activity, because the click handler casts it in order to finish it.
	 */
	public LoginToast(Context context) {
		super(context, R.style.Theme_Ios_Dialog);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ios_toast);
		setCancelable(false);
		Button btnOk = (Button) findViewById(R.id.btn_ok);
		TextView text = (TextView) findViewById(R.id.text1);
		text.setText("请重新登录！");
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				cancel();
				MStartActivity.go(context, LoginActivity.class);
				((Activity)context).finish();
			}
		});
	}
}
