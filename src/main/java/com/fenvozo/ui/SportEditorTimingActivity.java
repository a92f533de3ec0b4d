/*
 * Shows two cyclic number wheels for picking a time of day, an hour from 0 to 23 and a minute from
 * 0 to 59, both starting at the current clock time. onCreate binds the views and the click
 * listener first, then builds each wheel through setWheel. The shared WheelScrollListener reads
 * both the hour and minute fields whenever either wheel stops, so both must be assigned before any
 * scroll can end. Tapping the timing row passes ClockRepeatActivity to MStartActivity.go.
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

public class SportEditorTimingActivity extends Activity implements
		View.OnClickListener {
	private RelativeLayout editorTiming;
	private WheelView hour;
	private WheelView minute;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sport_editor_timing);
		initView();
		initEvent();
		// new Date().getHours() returns 0 to 23 and the adapter also starts at 0, so the hour
		// value doubles as the item index; at 14:05 the hour wheel selects item 14 and the minute
		// wheel item 5.
		hour = setWheel(R.id.wheelview_hour, 0, 23, "时", new Date().getHours());
		minute = setWheel(R.id.wheelview_minute, 0, 59, "分", new Date().getMinutes());
	}

	private void initView() {
		((TextView) findViewById(R.id.tv_title)).setText("添加锻炼提醒");
		editorTiming = (RelativeLayout) findViewById(R.id.layout_editor_timing);
	}

	private void initEvent() {
		editorTiming.setOnClickListener(this);
	}

	/**
	 * initNum is applied as an item index, not a value, so it matches the shown number only while
	 * startNum is 0, as in both calls in onCreate.
	 */
	private WheelView setWheel(int wheel_id, int startNum, int endNum,
			String text, int initNum) {
		WheelView wheel = (WheelView) findViewById(wheel_id);
		NumericWheelAdapter adapter = new NumericWheelAdapter(this, startNum,
				endNum);
		adapter.setLabel(text);
		adapter.setTextSize(30);
		wheel.setViewAdapter(adapter);
		wheel.setCyclic(true);
		wheel.addScrollingListener(new WheelScrollListener());
		wheel.setVisibleItems(7);
		wheel.setCurrentItem(initNum);
		return wheel;
	}

	public void back(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_editor_timing:
			MStartActivity.go(this, ClockRepeatActivity.class);
			break;
		default:
			break;
		}

	}

	class WheelScrollListener implements OnWheelScrollListener {
		@Override
		public void onScrollingStarted(WheelView wheel) {
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			
			// Both wheels are read whichever one stopped, so the printed time is always the full
			// current choice.
			int currentItemHour = hour.getCurrentItem();
			int currentItemMinute = minute.getCurrentItem();
			
			System.out.println(currentItemHour+"时"+currentItemMinute+"分");
		}
	}

}
