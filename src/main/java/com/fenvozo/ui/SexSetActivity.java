/*
 * Lets the user pick a gender with two radio buttons and save it as profile field 1. The incoming
 * int extra "genderInt" presets the choice, 1 for man and 2 for woman. The save button sends "1"
 * or "2" through MyInfomationActivity.saveMyInfo and shows a short toast.
 */
package com.fenvozo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import fenvozo.greenwinter.breath.R;

import com.fenvozo.util.MStartActivity;
import com.fenvozo.util.MToast;

public class SexSetActivity extends Activity {

	private TextView saveButton;
	private RadioButton rbMan,rbWoman;
	private int genderInt;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sex_set);
		this.initView();
		this.initEvent();
	}
	
	private void initEvent()
	{
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// If neither button is checked, nothing is saved or shown.
				if(rbMan.isChecked())
				{
					MToast.show(SexSetActivity.this,"男");
					MyInfomationActivity.saveMyInfo(1, "1",SexSetActivity.this);
				}
				
				if(rbWoman.isChecked())
				{
					MToast.show(SexSetActivity.this,"女");
					MyInfomationActivity.saveMyInfo(1, "2",SexSetActivity.this);
					
				}
			}
		});
	}

	private void initView() {
		TextView tv = (TextView) findViewById(R.id.tv_title);
		tv.setText("性别设置");

		saveButton = (TextView) findViewById(R.id.tv_common_right);
		saveButton.setBackgroundResource(R.drawable.btn_ok_selector);
		
		rbMan=(RadioButton)findViewById(R.id.rb_man);
		rbWoman=(RadioButton)findViewById(R.id.rb_woman);
		
		// Any value other than 1 or 2, including the default 0, leaves both buttons unchecked.
		genderInt= getIntent().getIntExtra("genderInt", 0);
		
		//当前的性别
		switch(genderInt)
		{
		case 1:
			rbMan.setChecked(true);
			break;
		case 2:
			rbWoman.setChecked(true);
			break;
		}
		
	}

	public void back(View view) {
		// Opens MyInfomationActivity again before closing this screen.
		MStartActivity.go(SexSetActivity.this, MyInfomationActivity.class);
		this.finish();
	}

}
