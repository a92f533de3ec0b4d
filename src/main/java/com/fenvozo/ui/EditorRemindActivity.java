/*
 * Builds and submits a drug reminder form. Wheel panels for date and time are revealed on demand
 * and write into the text views, and these text views hold the state that gets posted. The time
 * panel's OK toggles a time in or out of a sorted, comma-separated list. The drug picker's result
 * is appended to the drug names. The endpoint depends on whether a reminder id was passed in.
 */
package com.fenvozo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fenvozo.greenwinter.breath.R;

import com.fenvozo.util.MStartActivity;
import com.fenvozo.util.HttpUtil;
import com.fenvozo.util.MToast;
import com.fenvozo.util.XJsonHttpResponseHandler;
import com.byl.datepicker.wheelview.OnWheelScrollListener;
import com.byl.datepicker.wheelview.WheelView;
import com.byl.datepicker.wheelview.adapter.NumericWheelAdapter;
import com.custom.view.LoginToast;
import com.loopj.android.http.RequestParams;
import com.main.Constant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The form for one drug reminder: drug names from DrugNameActivity, a start date from the date panel
 * and times from the time panel, saved as a new reminder, or, when opened with a drugreminder_id,
 * saved over it or deleted.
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
	private TextView tvDrugs, tvTimes, tvStartDate;// 药名、时间（逗号分隔）、开始日期
	private LinearLayout wheelDrugTime;// 时间选择面板
	private String drugreminderId;// 编辑时的提醒id，添加时为null

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editor_remind);
		initView();
		initEvent();

		// Date.getYear returns the year minus 1900, so subtracting 100 more gives the index on a
		// wheel that starts at 2000; a year Y becomes Y-2000. getMonth is already 0-based,
		// matching the month index, and getDate is 1-based, hence the -1.
		year = setWheel(R.id.wheelview_year, 2000, 2050, "年", new Date().getYear()-100);
		month = setWheel(R.id.wheelview_month, 1, 12, "月", new Date().getMonth());
		day = setWheel(R.id.wheelview_day, 1, 31, "日", new Date().getDate()-1);
		hour = setWheel(R.id.wheelview_hour, 0, 23, "时", new Date().getHours());
		minute = setWheel(R.id.wheelview_minute, 0, 59, "分", new Date().getMinutes());
		// Read after the wheels are built because startDate() below reads the wheel positions; a
		// new reminder therefore defaults to today's date.
		drugreminderId = getIntent().getStringExtra("drugreminder_id");
		tvDrugs.setText(getIntent().getStringExtra("drugs"));
		tvTimes.setText(getIntent().getStringExtra("times"));
		tvStartDate.setText(drugreminderId == null ? startDate() : getIntent().getStringExtra("startdate"));
		if (drugreminderId == null) {
			findViewById(R.id.btn_edit_drugclock_del).setVisibility(View.GONE);
		}
	}

	private void initView() {
		TextView textTitle = (TextView) findViewById(R.id.tv_title);
		textTitle.setText("编辑提醒");
		TextView tvRight = (TextView) findViewById(R.id.tv_common_right);
		tvRight.setBackgroundResource(R.drawable.btn_ok_selector);
		tvRight.setOnClickListener(this);
		addDrug = (ImageView) findViewById(R.id.iv_add_drugs);
		tvDrugs = (TextView) findViewById(R.id.tv_drugname_text);
		tvTimes = (TextView) findViewById(R.id.tv_time_text);
		tvStartDate = (TextView) findViewById(R.id.tv_start_time);
		wheelDrugTime = (LinearLayout) findViewById(R.id.layout_set_drug_time);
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
		findViewById(R.id.btn_edit_drugclock_del).setOnClickListener(this);
		findViewById(R.id.layout_time).setOnClickListener(this);
		findViewById(R.id.btn_time_cancle).setOnClickListener(this);
		findViewById(R.id.btn_time_ok).setOnClickListener(this);
	}
	/**
	 * Same scheme as the exercise screen: the wheel shows startNum..endNum and initNum is an
	 * index, so it must be the value minus startNum.
	 */
	private WheelView setWheel(int wheelId, int startNum, int endNum, String text, int initNum) {
		WheelView wheelView = (WheelView) findViewById(wheelId);
		NumericWheelAdapter adapter = new NumericWheelAdapter(this, startNum, endNum);
		adapter.setLabel(text);
		adapter.setTextSize(30);
		wheelView.setViewAdapter(adapter);
		wheelView.setCyclic(true);//可循环滚动
		wheelView.addScrollingListener(new WheelScrollListener());
		wheelView.setVisibleItems(7);
		wheelView.setCurrentItem(initNum);
		return wheelView;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_add_drugs:
			// Request code 0 is the only one this screen uses; onActivityResult does not check it.
			startActivityForResult(new Intent(this, DrugNameActivity.class), 0);
			break;
		case R.id.layout_start_date:
			// The panel only appears here; OK takes its date as the start date, cancel just hides it.
			wheelDrugDate.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_date_cancle:
			wheelDrugDate.setVisibility(View.GONE);
			break;
		case R.id.btn_date_ok:
			wheelDrugDate.setVisibility(View.GONE);
			tvStartDate.setText(startDate());
			break;
		case R.id.layout_time:
			wheelDrugTime.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_time_cancle:
			wheelDrugTime.setVisibility(View.GONE);
			break;
		case R.id.btn_time_ok:
			wheelDrugTime.setVisibility(View.GONE);
			// Zero-padded "HH:mm" keeps all entries the same width, so the string sort in
			// toggleTime is also chronological order.
			toggleTime(String.format("%02d:%02d", hour.getCurrentItem(), minute.getCurrentItem()));
			break;
		case R.id.tv_common_right:
			// The form is sent as the text views show it, so the date and times are whatever the
			// panels last wrote.
			RequestParams params = new RequestParams();
			params.put("drugreminder_id", drugreminderId);// 添加时为null，不发送
			params.put("times", tvTimes.getText().toString());
			params.put("drugs", tvDrugs.getText().toString());
			params.put("startdate", tvStartDate.getText().toString());
			params.put("isopen", "1");
			post(drugreminderId == null ? Constant.SERVER_DRUGREMINDER_ADD : Constant.SERVER_DRUGREMINDER_EDIT, params);
			break;
		case R.id.btn_edit_drugclock_del:
			RequestParams delParams = new RequestParams();
			delParams.put("drugreminder_id", drugreminderId);
			post(Constant.SERVER_DRUGREMINDER_DEL, delParams);
			break;
		}
	}

	/** 日期轮的年月日，如2024-05-01 */
	private String startDate() {
		// Reverses the wheel offsets: index + 2000 for the year, and index + 1 for both month and
		// day. Indexes 24, 4 and 0 give "2024-05-01".
		return String.format("%d-%02d-%02d", year.getCurrentItem() + 2000, month.getCurrentItem() + 1, day.getCurrentItem() + 1);
	}

	/** 所选时间已在列表中则删去，否则加入；按时间排序，逗号分隔 */
	private void toggleTime(String time) {
		// An empty text splits into [""], and the next line removes that blank so it is not joined
		// back in.
		List<String> times = new ArrayList<String>(Arrays.asList(tvTimes.getText().toString().split(",")));
		times.remove("");
		// Starting from "08:00,12:30": picking 12:30 removes it, leaving "08:00"; picking 07:15
		// adds it and sorts the list to "07:15,08:00,12:30".
		if (!times.remove(time)) {
			times.add(time);
		}
		Collections.sort(times);
		tvTimes.setText(TextUtils.join(",", times));
	}

	/** DrugNameActivity选中的药名追加到药名后 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// The comma is added only when names are already present, so the first pick gives "A"
			// and the next gives "A,B".
			tvDrugs.append((tvDrugs.length() == 0 ? "" : ",") + data.getStringExtra("name"));
		}
	}

	/** 保存或删除，成功后关闭本页回到列表 */
	private void post(String url, RequestParams params) {
		HttpUtil.post(url, params, new XJsonHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// Only code 0 closes the screen; other codes keep the form open for another
					// try, and unknown codes show nothing.
					int rbcode = response.getInt("rbcode");
					switch (rbcode) {
					case 0:
						MToast.show(EditorRemindActivity.this, "成功");
						finish();
						break;
					case -1:
						new LoginToast(EditorRemindActivity.this).show();
						break;
					case -2:
						MToast.show(EditorRemindActivity.this, "参数错误");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}


	public void back(View view) {

		finish();
	}
	/**
	 * Logs the date and time the wheels currently show, with the same offsets as startDate(); it
	 * does not change any state.
	 */
	class WheelScrollListener implements OnWheelScrollListener{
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
			
			System.out.println(year1+2000+"年"+(month1+1)+"月"+(day1+1)+"日"+hour1+"时"+minute1+"分");
			
		}
		
	}
	
}
