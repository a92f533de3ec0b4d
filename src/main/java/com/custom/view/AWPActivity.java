package com.custom.view;

import android.app.Activity;
import android.os.Bundle;

import fenvozo.greenwinter.breath.R;

public class AWPActivity extends Activity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.awp_main);
	}
}
