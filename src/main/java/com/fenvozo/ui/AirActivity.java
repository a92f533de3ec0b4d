/*
 * Air-information screen: once the layout is set, the back icon slides in from the left and the
 * title pops in. The back icon closes the screen, and the right-hand title text opens the city
 * picker. initView must run before initAnim and initEvent because both use the views it finds.
 */
package com.fenvozo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import fenvozo.greenwinter.breath.R;

import com.fenvozo.anim.Anim;
import com.fenvozo.util.MStartActivity;

public class AirActivity extends Activity implements OnClickListener {

	private TextView airTitle;
	private ImageView leftBack;  //回退图标
	private TextView airRight; //右上标题
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_air_info);	
		initView();
		initAnim();
		initEvent();
	}

	private void initView(){
		leftBack = (ImageView) findViewById(R.id.air_back_title);
		airTitle = (TextView) findViewById(R.id.tv_air_title);
		airRight = (TextView) findViewById(R.id.tv_air_right);
	}
	private void initAnim(){
		Anim.inFromLeft(leftBack);
		Anim.popText(airTitle);
	}
	
	private void initEvent(){
		leftBack.setOnClickListener(this);
		airRight.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.air_back_title:
			finish();
			break;
		case R.id.tv_air_right:
			MStartActivity.go(this,CitySelectActivity.class);
			break;
		default:
			break;
		}
	}

}
