/*
 * Shows a one-button notice dialog with a message. Its button cancels the dialog and then calls
 * the optional listener. The back key does not dismiss it, because onCreate sets it
 * non-cancelable.
 */
package com.custom.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import fenvozo.greenwinter.breath.R;

/**
 *	提示类
 */
public class IOSToast extends Dialog implements android.view.View.OnClickListener{
	private Button btnOk;
	private String msg;
	private OnDialogListener onDialogListener = null; 
	
	/**
	 * No listener is set here, so the button only closes the dialog.
	 */
	public IOSToast(Context context, String msg) {
		super(context, R.style.Theme_Ios_Dialog);
		this.msg = msg;
	}
	
	public IOSToast(Context context, String msg, OnDialogListener onDialogListener) {
		super(context, R.style.Theme_Ios_Dialog);
		this.msg = msg;
		this.onDialogListener = onDialogListener;
	}

	protected IOSToast(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public String getMsg() {
		return msg;
	}

	/**
	 * The message is read only in onCreate, so it must be set before the dialog is first shown.
	 */
	public void setMsg(String msg) {
		this.msg = msg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ios_toast);
		setCancelable(false);
		btnOk = (Button) findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(this);
		TextView text = (TextView) findViewById(R.id.text1);
		text.setText(msg);    
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// The dialog is cancelled before the callback runs, so onOkClick sees it already
			// closed.
			cancel();
			if (onDialogListener != null) {
				onDialogListener.onOkClick();
			}
			break;
		}
	}
	
	public interface OnDialogListener {
		void onOkClick();
	}
}
