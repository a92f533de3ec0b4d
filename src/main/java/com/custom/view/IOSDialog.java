/*
 * Shows a two-button confirmation dialog. The constructors store a message, optional button labels
 * and a listener. onCreate inflates the layout, wires both buttons and fills the text. onClick
 * reports the pressed button to the listener, if there is one, and then cancels. Because of
 * setCancelable(false), the back key does not close it.
 */
package com.custom.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import fenvozo.greenwinter.breath.R;

public
class IOSDialog extends Dialog implements android.view.View.OnClickListener {	
	private String msg;
	private String btnOkStr, btnCancelStr;
	private Button btn_ok, btn_cancel;
	private OnDialogListener onDialogListener;
	
	public String getMsg() {
		return msg;
	}

	/**
	 * The message is copied into the TextView only in onCreate, so a change after the dialog has
	 * been created is not shown.
	 */
	public void setMsg(String msg) {
		this.msg = msg;
	}

	public IOSDialog(Context context, String msg, OnDialogListener onDialogListener) {
		super(context, R.style.Theme_Ios_Dialog);
		this.msg = msg;
		this.onDialogListener = onDialogListener;
	}
	
	public IOSDialog(Context context, String msg, String btnOkStr, String btnCancelStr, OnDialogListener onDialogListener) {
		super(context, R.style.Theme_Ios_Dialog);
		this.msg = msg;
		this.btnOkStr = btnOkStr;
		this.btnCancelStr = btnCancelStr;
		this.onDialogListener = onDialogListener;
	}
	
	/**
	 * This leaves msg and the listener null, so either button only cancels the dialog.
	 */
	public IOSDialog(Context context, int theme) {
		super(context, theme);
	}

	protected IOSDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ios_dlg);
		setCancelable(false);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_ok.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		// Custom labels apply only when both are non-empty. Supplying just one keeps both of the
		// layout's default labels.
		if (!TextUtils.isEmpty(btnOkStr) && !TextUtils.isEmpty(btnCancelStr)) {
			btn_ok.setText(btnOkStr);
			btn_cancel.setText(btnCancelStr);
		}
		TextView text = (TextView) findViewById(R.id.text1);
		text.setText(msg);    
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// The listener, when a constructor gave one, runs before the dialog is dismissed.
			if (onDialogListener != null) onDialogListener.onOkClick();
			cancel();
			break;
		// Follows the same order as the ok path: the listener first, then cancel.
		case R.id.btn_cancel:
			if (onDialogListener != null) onDialogListener.onCancelClick();
			cancel();
			break;
		}
	}
	public interface OnDialogListener {
		void onOkClick();
		void onCancelClick();
	}
}
