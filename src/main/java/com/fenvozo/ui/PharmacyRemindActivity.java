/*
 * Shows the medication reminder screen: its header add button opens PharmacyEditorTimingActivity,
 * and its toggle switch recolours the reminder's text. initView looks up the views and loads the
 * black and gray colour lists once. initEvent must run after it because it attaches listeners to
 * those views. onCheckedChanged routes the switch state to setBlack or setGray.
 */
package com.fenvozo.ui;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import fenvozo.greenwinter.breath.R;

import com.fenvozo.util.MStartActivity;

public class PharmacyRemindActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private TextView editTiming;
	private ToggleButton tbSwitch;
	private LinearLayout layoutRoot,layoutTime,layoutDrug;
	private ListView listView;
	
	/**
	 * Loaded once in initView and reused by every recolour: black for switched on, gray for
	 * switched off.
	 */
	private ColorStateList black,gray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pharmacy_remind);
		this.initView();
		this.initEvent();
		
		
	}

	private void initEvent() {
		editTiming.setOnClickListener(this);
		tbSwitch.setOnCheckedChangeListener(this);
	}

	private void initView() {
		TextView tv = (TextView) findViewById(R.id.tv_title);
		tv.setText("用药提醒");
		
		editTiming=(TextView)findViewById(R.id.tv_common_right);
		// The shared title bar's right slot is reused as an add button.
		editTiming.setBackgroundResource(R.drawable.add_white_icon);
		
		
		tbSwitch=(ToggleButton)findViewById(R.id.tb_switch);
		
		
		layoutRoot=(LinearLayout)findViewById(R.id.layout_root);
		
		layoutTime=(LinearLayout)findViewById(R.id.layout_time);//时间
		layoutDrug=(LinearLayout)findViewById(R.id.layout_drug);//药品
		
		 black= getResources().getColorStateList(R.color.black) ;  
	     gray = getResources().getColorStateList(R.color.gray);
		
		
	}
	
	public void back(View view) {
		this.finish();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.tv_common_right:
			MStartActivity.go(this, PharmacyEditorTimingActivity.class);//编辑用药提醒时间
			
			break;
		}
		
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch(buttonView.getId())
		{
		case R.id.tb_switch:
			// Checked means the reminder is on and its text is shown in black; unchecked turns it
			// gray.
			if(isChecked)
			{
				setBlack();
			}else{
				setGray();
			}
			break;
		}
		
		
	}
	
	/**
	 * Every child visited is cast to TextView, so these layouts must hold only TextViews in those
	 * slots. In layoutTime the last child is left out of the loop, so with four children only
	 * indexes 0 to 2 change colour. In layoutDrug all children are recoloured.
	 */
	private void setGray() {
		for (int i = 0; i < layoutTime.getChildCount()-1; i++) {
			((TextView)layoutTime.getChildAt(i)).setTextColor(gray);
		}
		
		for (int i = 0; i < layoutDrug.getChildCount(); i++) {
			((TextView)layoutDrug.getChildAt(i)).setTextColor(gray);
		}
		
		
	}

	/**
	 * Mirror of setGray with the same child ranges, applying black instead.
	 */
	private void setBlack() {
		for (int i = 0; i < layoutTime.getChildCount()-1; i++) {
			((TextView)layoutTime.getChildAt(i)).setTextColor(black);
		}
		
		for (int i = 0; i < layoutDrug.getChildCount(); i++) {
			((TextView)layoutDrug.getChildAt(i)).setTextColor(black);
		}
		
		
		
	}

	
	
	
}
