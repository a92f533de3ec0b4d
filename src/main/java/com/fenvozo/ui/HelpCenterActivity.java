/*
 * Sets the title and loads Constant.SERVER_HELPERCENTER into the layout's WebView; back just
 * finishes. No WebViewClient is set here, so link handling follows WebView defaults.
 */
package com.fenvozo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import fenvozo.greenwinter.breath.R;

import com.main.Constant;

/**
 * 帮助中心：网页由服务器提供
 */
public class HelpCenterActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_center);
		((TextView) findViewById(R.id.tv_title)).setText("帮助中心");
		((WebView) findViewById(R.id.webview)).loadUrl(Constant.SERVER_HELPERCENTER);
	}

	public void back(View view) {
		finish();
	}
}
