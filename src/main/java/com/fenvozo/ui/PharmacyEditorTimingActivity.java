/*
 * Lets the user pick a reminder time on two cyclic wheels, hour 0 to 23 and minute 0 to 59, each
 * opened at the current clock time. onCreate binds the title and the timing row, then builds both
 * wheels through setWheel. Each finished scroll reads both wheels and prints the pair. Tapping the
 * timing row opens ClockRepeatActivity.
 */
package com.fenvozo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fenvozo.greenwinter.breath.R;

import com.fenvozo.util.MStartActivity;
import com.byl.datepicker.wheelview.OnWheelScrollListener;
import com.byl.datepicker.wheelview.WheelView;
import com.byl.datepicker.wheelview.adapter.NumericWheelAdapter;

import java.util.Date;

public class PharmacyEditorTimingActivity extends Activity implements View.OnClickListener {
	private WheelView hour;
	private WheelView minute;
	private RelativeLayout editorTiming;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pharmacy_editor_timing);
		this.initView();
		this.initEvent();
		
		
		// The adapter starts at 0, so a wheel's item index equals its value: at 14:05 the hour
		// wheel opens on index 14 and the minute wheel on index 5.
		hour= this.setWheel(R.id.wheelview_hour, 0, 23, "时",new Date().getHours());
		minute= this.setWheel(R.id.wheelview_minute, 0, 59, "分",new Date().getMinutes());
	}

	private void initView() {
		TextView tv = (TextView) findViewById(R.id.tv_title);
		tv.setText("添加用药提醒");
		
		editorTiming=(RelativeLayout)findViewById(R.id.layout_editor_timing);
	}
    private void initEvent()
    {
    	editorTiming.setOnClickListener(this);
    }
	/**
	 * Shared by both wheels: source is the view id, startNum to endNum is the range shown, text is
	 * the unit label added to each number, and initNum is the index selected first.
	 */
	private WheelView setWheel(int source,int startNum,int endNum,String text,int initNum){
		WheelView  wheelView = (WheelView) findViewById(source);
		NumericWheelAdapter adapter = new NumericWheelAdapter(this,startNum, endNum);
		adapter.setLabel(text);
		adapter.setTextSize(30);
		wheelView.setViewAdapter(adapter);
		// Cyclic lets 23 scroll straight round to 0, and 59 to 0.
		wheelView.setCyclic(true);
		wheelView.addScrollingListener(new WheelScrollListener());
		wheelView.setVisibleItems(7);
		
		wheelView.setCurrentItem(initNum);
		return   wheelView;
	}
	
	
	
	
	public void back(View view) {
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.layout_editor_timing:
			MStartActivity.go(this, ClockRepeatActivity.class);
			break;
		}
		
	}
	
	
	class WheelScrollListener implements OnWheelScrollListener{

		@Override
		public void onScrollingStarted(WheelView wheel) {
			//滚动开始
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			//滚动结束
			int  currentItemHour=hour.getCurrentItem();
			int  currentItemMinute=minute.getCurrentItem();
			System.out.println(currentItemHour+"时"+currentItemMinute+"分");
		}
		
	}
}
