/*
 * Shows the load_dialog layout in a Dialog styled with Theme_Dialog_Custom. The layout is set in
 * onCreate, so it takes effect on the first show().
 */
package com.custom.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import fenvozo.greenwinter.breath.R;

/**
 *	加载中提示框
 */
public class LoadDialog extends Dialog {

	public LoadDialog(Context context) {
		super(context, R.style.Theme_Dialog_Custom);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.load_dialog);
	}
}
