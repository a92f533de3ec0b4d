/*
 * Shows MyChartView filled with seven fixed weekday readings. Two readings carry the note "差",
 * which is drawn above their points, and the title passed as the unit is drawn at the top left.
 */
package com.custom.view;

import android.app.Activity;
import android.os.Bundle;

import fenvozo.greenwinter.breath.R;

import java.util.ArrayList;

public class MyChartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_chart);

		loadChart();
	}

	private void loadChart() {
		ArrayList<MyChartItem> list = new ArrayList<MyChartItem>();
		list.add(new MyChartItem("周一", "", 23.2f));
		list.add(new MyChartItem("周二", "", 22.4f));
		list.add(new MyChartItem("周三", "", 24.7f));
		list.add(new MyChartItem("周四", "", 23.5f));
		list.add(new MyChartItem("周五", "差", 25.5f));
		list.add(new MyChartItem("周六", "差", 23.8f));
		list.add(new MyChartItem("周日", "", 24.5f));

		// setTuView does not redraw the view. The data still appears because the view is first
		// drawn after onCreate returns.
		MyChartView mv = (MyChartView) findViewById(R.id.chart1);
		mv.setTuView(list, "健康指数趋势");
	}

}
