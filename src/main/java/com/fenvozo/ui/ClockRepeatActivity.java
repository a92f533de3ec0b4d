/*
 * Shows the clock_repeat layout with its title set to the repeat label; its only action is back,
 * which finishes the activity, and initEvent attaches nothing.
 */
package com.fenvozo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import fenvozo.greenwinter.breath.R;

public class ClockRepeatActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clock_repeat);
		initView();
		initEvent();
	}
	
	private void initView(){
		((TextView) findViewById(R.id.tv_title)).setText("重复");
	}
	private void initEvent(){
		
	}
	public void back(View view){
		finish();
	}

}
