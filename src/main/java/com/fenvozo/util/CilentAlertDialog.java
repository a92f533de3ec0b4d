/*
 * Builds an AlertDialog that is shown at once with the app's own layout, then lets callers fill in
 * its title, a message text or a custom view, and buttons. Buttons are made in code and placed in
 * the layout's button row. dismiss closes the dialog.
 */
package com.fenvozo.util;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import fenvozo.greenwinter.breath.R;

public class CilentAlertDialog {
	private Context mContext;
	private  AlertDialog mAlertDialog; 
	private TextView mTitleView;
	private LinearLayout mButtonLayout;
	private TextView mMessageView;
	private LinearLayout mMessageBox;
	public CilentAlertDialog(Context context) {
		this.mContext = context;
		mAlertDialog = new AlertDialog.Builder(context).create();
		// The dialog is shown before its window content is set, so the app layout replaces the
		// content the dialog installs when it is first shown.
		mAlertDialog.show();
		Window window = mAlertDialog.getWindow();
		// The views are looked up by app ids. The
		// layout must hold those ids or the fields are null.
		window.setContentView(R.layout.dialog_cilentalert);
		mTitleView = (TextView)window.findViewById(fenvozo.greenwinter.breath.R.id.titleTextView);
		mMessageView = (TextView)window.findViewById(fenvozo.greenwinter.breath.R.id.messageTextView);
		mButtonLayout = (LinearLayout)window.findViewById(fenvozo.greenwinter.breath.R.id.buttonLayout);
		mMessageBox = (LinearLayout)window.findViewById(fenvozo.greenwinter.breath.R.id.messageBox);
	}
	
	/**
	 * 设置标题
	 * @param resId
	 */
	public void setTitle(int resId) {
		mTitleView.setText(resId);
	}
	
	/**
	 * 设置标题
	 * @param title
	 */
	public void setTitle(String title) {
		mTitleView.setText(title);
	}
	
	/**
	 * 设置消息框的信息
	 * @param resId
	 */
	public void setMessage(int resId) {
		mMessageView.setText(resId);
	}

	/**
	 * 设置信息框的内容
	 * @param view
	 */
	public void setMessage(View view) {
		// The text view is hidden and the view is added to messageBox; repeated calls stack
		// further views below the first.
		mMessageView.setVisibility(View.GONE);
		mMessageBox.addView(view);
	}
	
	/**
	 * 设置消息框的信息
	 * @param message
	 */
	public void setMessage(String message) {
		mMessageView.setText(message);
	}
	
	/**
	 * 正面回调按钮的操作
	 * @param text
	 * @param rightListener
	 */
	public void  setPositiveButton(String text,View.OnClickListener rightListener){
		Button rightBtn = new Button(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// A weight of 0.5 on each button lets a positive and a negative button share the row
		// equally.
		params.weight = 0.5f;
		rightBtn.setLayoutParams(params);
		rightBtn.setBackgroundResource(R.drawable.btn_green_selector);   
		rightBtn.setText(text);
		rightBtn.setTextColor(Color.WHITE);
		rightBtn.setTextSize(12);
		rightBtn.setPadding(20, 5, 20, 5);
		rightBtn.setOnClickListener(rightListener);
		mButtonLayout.addView(rightBtn);
	}
	
	/**
	 * 反面的回调按钮的操作通用用设置为取消
	 * @param text
	 * @param leftListener
	 */
	public void  setNegativeButton(String text,View.OnClickListener leftListener){
		Button leftBtn = new Button(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 0.5f;
		leftBtn.setLayoutParams(params);
		leftBtn.setBackgroundResource(R.drawable.btn_green_selector);   
		leftBtn.setText(text);
		leftBtn.setTextColor(Color.WHITE);
		leftBtn.setTextSize(12);
		leftBtn.setPadding(20, 5, 20, 5);
		leftBtn.setOnClickListener(leftListener);
		// If a button is already there, the negative one goes in at index 1, after the first
		// button, with a 20px left margin. Positive first gives [positive, negative]; negative
		// first gives [negative, positive] with no margin.
		int childCount = mButtonLayout.getChildCount();
		if(childCount > 0) {
			params.setMargins(20, 0, 0, 0);
			leftBtn.setLayoutParams(params);
			mButtonLayout.addView(leftBtn,1);
		}else {
			leftBtn.setLayoutParams(params);
			mButtonLayout.addView(leftBtn);
		}
		
	}
	/**
	 * 取消对话框
	 */
	public void dismiss(){
		mAlertDialog.dismiss();
	}
}
