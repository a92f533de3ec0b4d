/*
 * Shows a modal dialog with a pie chart of one food's nutrient amounts read from a JSONObject. The
 * JSON constructor captures the screen size, and onCreate sizes the chart container from it before
 * calling setPieChart. setPieChart styles the chart and then calls setData, which reads ten
 * integer fields and builds one slice per positive amount. A JSONException at any lookup is
 * printed and skips the rest of that setup. The back key does not dismiss the dialog; the close
 * icon cancels it and then notifies the optional listener.
 */
package com.custom.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import fenvozo.greenwinter.breath.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.x.pieview.Easing;
import org.x.pieview.Entry;
import org.x.pieview.Highlight;
import org.x.pieview.Legend;
import org.x.pieview.OnChartValueSelectedListener;
import org.x.pieview.PercentFormatter;
import org.x.pieview.PieChart;
import org.x.pieview.PieData;
import org.x.pieview.PieDataSet;

/**
 *	饮食提示类
 */
public class DietToast extends Dialog implements android.view.View.OnClickListener, OnChartValueSelectedListener{
	private ImageView ivClose;
	private OnDialogListener onDialogListener = null;
	private PieChart mChart;
	private JSONObject json;
	private int height, width;

	/**
	 * Passes an empty JSONObject, which has no keys, so the "food_name" lookup in setPieChart
	 * throws and the chart gets no description or data. This is the only constructor that sets the
	 * listener.
	 */
	public DietToast(Context context, OnDialogListener onDialogListener) {
		this(context, new JSONObject());
		this.onDialogListener = onDialogListener;
	}
	
	/**
	 * The context must be an Activity, because it is cast to reach the WindowManager; any other
	 * context throws ClassCastException here. The screen size is read once, so a later rotation
	 * does not resize the dialog.
	 */
	public DietToast(Context context, JSONObject json) {
		super(context, R.style.Theme_Ios_Dialog);
		this.json = json;
		/** 获取手机屏幕的大小 */
		WindowManager wm = ((Activity) context)
				.getWindowManager();
		this.height = wm.getDefaultDisplay().getHeight();
		this.width = wm.getDefaultDisplay().getWidth();
	}

	protected DietToast(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pie_dialog);
		setCancelable(false);
		mChart = (PieChart) findViewById(R.id.piechart);
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
		// Width leaves 32 px in total for margins and height is half the screen; for example, a
		// 1080 x 1920 screen gives a 1048 x 960 container.
		FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(width - 32, height/2);
		layout.setLayoutParams(params1);
		
		setPieChart();
		ivClose = (ImageView) findViewById(R.id.iv_close);
		ivClose.setOnClickListener(this);
	}
    
	/**
	 * 饼状图表设置
	 */
    private void setPieChart(){
    	// The calls run in order, so a missing "food_name" skips every line after it, including
    	// the legend setup and setData.
    	try {
        	 mChart.setUsePercentValues(true);
        	 mChart.setDescription(json.getString("food_name"));
        	 mChart.setDescriptionTextSize(18f);
        	 mChart.setDescriptionColor(Color.rgb(0x2B, 0xCF, 0x69));
             mChart.setDragDecelerationFrictionCoef(0.95f);
             mChart.setDrawHoleEnabled(true);
             mChart.setHoleColorTransparent(true);
             mChart.setTransparentCircleColor(Color.WHITE);
             mChart.setHoleRadius(40f);
             mChart.setTransparentCircleRadius(45f);
             mChart.setDrawCenterText(true);
             mChart.setRotationAngle(0);
             mChart.setRotationEnabled(true);
             mChart.setOnChartValueSelectedListener(this);
             mChart.setCenterText("");
             mChart.setCenterTextSize(18f);
             mChart.setCenterTextColor(Color.rgb(0x2B, 0xCF, 0x69));

             Legend l = mChart.getLegend();
             l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
             l.setXEntrySpace(7f);
             l.setYEntrySpace(0f);
             l.setYOffset(20f);
             l.setXOffset(0f);
             setData();
		} catch(JSONException e) {
			e.printStackTrace();
		}
    }
    
    
	/**
	 * 设置饼状图数据，只显示大于0的营养成分
	 */
	private void setData() {
		try {

			// Each getInt throws if its key is missing or not numeric, so all ten keys must be
			// present. The positions in this array match str and colorArray index by index.
			float array[] = { json.getInt("comp_protein"), json.getInt("comp_fat"),
					json.getInt("comp_carbohydrate"), json.getInt("comp_vitaminD"), json.getInt("comp_heatquantity"),
					json.getInt("comp_iron"),json.getInt("comp_magnesium"), json.getInt("comp_inorganicsalts"),
					json.getInt("comp_calcium"), json.getInt("comp_phosphorus") };
			String str[] = { "蛋白质", "脂肪", "糖份", "维生素d", "热量", "铁", "镁", "无机盐类", "钙", "磷" };
			int colorArray[] = { Color.rgb(0xFF, 0xC1, 0x4D),
					Color.rgb(0xFF, 0x70, 0x70), Color.rgb(0x6F, 0x95, 0xF5),
					Color.rgb(0x41, 0xCD, 0xD6), Color.rgb(0xFF, 0x88, 0x99),
					Color.rgb(0x48, 0x4A, 0x44), Color.rgb(0x88, 0xEE, 0xFF),
					Color.rgb(0x66, 0xAA, 0x88), Color.rgb(0x06, 0x5E, 0x00),
					Color.rgb(0xCC, 0xFF, 0x88) };

			ArrayList<Entry> yVals1 = new ArrayList<Entry>();
			ArrayList<String> xVals = new ArrayList<String>();
			ArrayList<Integer> colors = new ArrayList<Integer>();
			// Only amounts above 1e-07 become slices, so zero and negative amounts drop out. The
			// three lists grow together, so each kept slice keeps its own label and colour. For
			// example, protein 5, fat 0 and carbohydrate 20 give two slices, 蛋白质 and 糖份.
			for (int i = 0; i < array.length; i++) {
				if (array[i] > 1e-07f) {
					yVals1.add(new Entry(array[i], i));
					xVals.add(str[i]);
					colors.add(colorArray[i]);
				}
			}
			PieDataSet dataSet = new PieDataSet(yVals1, "");
			dataSet.setSliceSpace(3f);
			dataSet.setSelectionShift(5f);
			
			dataSet.setColors(colors);
			PieData data = new PieData(xVals, dataSet);
			data.setValueFormatter(new PercentFormatter());
			data.setValueTextSize(12f);
			data.setValueTextColor(Color.WHITE);
			mChart.setData(data);

			// update pie chart
			mChart.highlightValues(new Highlight[] {new Highlight(100, 22, 1)});

			mChart.invalidate();
			mChart.animateX(1000, Easing.EasingOption.EaseInOutQuad);
		} catch(JSONException e) {
			e.printStackTrace();
		}
    }
    
	/**
	 * onOkClick runs after the close icon has already cancelled the dialog.
	 */
	public interface OnDialogListener {
		void onOkClick();
	}

	@Override
	public void onClick(View v) {
		// Unlike IOSDialog, this cancels first and calls the listener afterwards.
		switch (v.getId()) {
		case R.id.iv_close:
			cancel();
			if (onDialogListener != null) {
				onDialogListener.onOkClick();
			}
			break;
		}
	}

	/**
	 * Both selection callbacks do nothing. They exist because setPieChart registers this dialog as
	 * the chart's listener.
	 */
	@Override
	public void onNothingSelected() {
	}

	@Override
	public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
	}

}
