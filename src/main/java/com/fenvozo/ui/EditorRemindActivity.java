package com.fenvozo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fenvozo.greenwinter.breath.R;

import com.fenvozo.util.MStartActivity;
import com.byl.datepicker.wheelview.OnWheelScrollListener;
import com.byl.datepicker.wheelview.WheelView;
import com.byl.datepicker.wheelview.adapter.NumericWheelAdapter;

import java.util.Date;

/**
 * Picks a date and time in a wheel panel; the chosen value is only printed when a wheel stops.
 */
public class EditorRemindActivity extends Activity implements View.OnClickListener{
	private ImageView addDrug;
	private Button btnDateCancle, btnDateOk;
	private LinearLayout wheelDrugDate;
	private RelativeLayout layoutStartDate;// 开始日期布局
	private WheelView year;
	private WheelView month;
	private WheelView day;
	private WheelView hour;// 时
	private WheelView minute;// 分

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editor_remind);
		initView();
		initEvent();

		// Date.getYear() is the year minus 1900, so minus 100 gives the index into the 2000–2050
		// wheel, e.g. 2024 → 124 → 24.
		year = setWheel(R.id.wheelview_year, 2000, 2050, "年", new Date().getYear()-100);
		// getMonth() is 0-based, so it is already the index into the 1–12 wheel.
		month = setWheel(R.id.wheelview_month, 1, 12, "月", new Date().getMonth());
		// getDate() is 1-based, hence minus 1; the day wheel always offers 31 days whatever the
		// month.
		day = setWheel(R.id.wheelview_day, 1, 31, "日", new Date().getDate()-1);
		hour = setWheel(R.id.wheelview_hour, 0, 23, "时", new Date().getHours());
		minute = setWheel(R.id.wheelview_minute, 0, 59, "分", new Date().getMinutes());
	}

	private void initView() {
		TextView textTitle = (TextView) findViewById(R.id.tv_title);
		textTitle.setText("编辑提醒");
		TextView tvRight = (TextView) findViewById(R.id.tv_common_right);
		tvRight.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_enlargeroadmap_progressbar);
		addDrug = (ImageView) findViewById(R.id.iv_add_drugs);
		layoutStartDate = (RelativeLayout) findViewById(R.id.layout_start_date);

		wheelDrugDate = (LinearLayout) findViewById(R.id.layout_set_drug_date);

		btnDateCancle = (Button) findViewById(R.id.btn_date_cancle);
		btnDateOk = (Button) findViewById(R.id.btn_date_ok);

	}

	private void initEvent() {
		addDrug.setOnClickListener(this);
		layoutStartDate.setOnClickListener(this);
		btnDateCancle.setOnClickListener(this);
		btnDateOk.setOnClickListener(this);
	}
	private WheelView setWheel(int wheelId, int startNum, int endNum, String text, int initNum) {
		WheelView wheelView = (WheelView) findViewById(wheelId);
		NumericWheelAdapter adapter = new NumericWheelAdapter(this, startNum, endNum);
		adapter.setLabel(text);
		adapter.setTextSize(30);
		wheelView.setViewAdapter(adapter);
		wheelView.setCyclic(true);//可循环滚动
		wheelView.addScrollingListener(new wheelScrollListener());
		wheelView.setVisibleItems(7);
		wheelView.setCurrentItem(initNum);
		return wheelView;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_add_drugs:
			MStartActivity.go(EditorRemindActivity.this, DrugNameActivity.class);
			break;
		case R.id.layout_start_date:
			// The panel only appears here; OK and cancel both just hide it again.
			wheelDrugDate.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_date_cancle:
			wheelDrugDate.setVisibility(View.GONE);
			break;
		case R.id.btn_date_ok:
			wheelDrugDate.setVisibility(View.GONE);
			break;
		}
	}


	public void back(View view) {

		finish();
	}
	class wheelScrollListener implements OnWheelScrollListener{
		/**
		 * Callback method to be invoked when scrolling started.
		 * 
		 * @param wheel
		 *            the wheel view whose state has changed.
		 */
		@Override
		public void onScrollingStarted(WheelView wheel) {
			
		}

		/**
		 * Callback method to be invoked when scrolling ended.
		 * 
		 * @param wheel
		 *            the wheel view whose state has changed.
		 */
		@Override
		public void onScrollingFinished(WheelView wheel) {
			int year1 = year.getCurrentItem();
			int month1= month.getCurrentItem();
			int day1= day.getCurrentItem();
			int hour1= hour.getCurrentItem();
			int minute1= minute.getCurrentItem();
			
			// Wheel indices turn back into values: year plus 2000, month and day plus 1; hour and
			// minute start at 0.
			System.out.println(year1+2000+"年"+(month1+1)+"月"+(day1+1)+"日"+hour1+"时"+minute1+"分");
			
		}
		
	}
	
}
