/*
 * Shows the pop_reg_agreement layout in a Dialog styled with Theme_Ios_Dialog. The content view is
 * set in onCreate, so it takes effect on the first show().
 */
package com.custom.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import fenvozo.greenwinter.breath.R;

/**
 *	注册协议
 */
public class Regagreement extends Dialog {

	public Regagreement(Context context) {
		super(context, R.style.Theme_Ios_Dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_reg_agreement);
	}
}
