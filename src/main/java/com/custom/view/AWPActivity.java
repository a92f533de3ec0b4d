package com.custom.view;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.navisdk.R;

public class AWPActivity extends Activity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout comes from the imported SDK resource class, not this app's R.
		setContentView(R.layout.nsdk_layout_newer_guide_dialog);
	}
}
