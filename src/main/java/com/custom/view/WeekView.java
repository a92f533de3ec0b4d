/*
 * Draws a weekly weather chart from WeekEntity items: weekday names along the bottom, a
 * day-temperature line in the upper part and a night-temperature line lower down. Each point has a
 * dot and its info text and temperature printed beside it. The column width is always a seventh of
 * the view width, whatever the item count. Each temperature series is scaled between its own
 * minimum and maximum into a band one fifth of the view height. The point arrays are rebuilt by
 * each call in onDraw rather than stored.
 */
package com.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.fenvozo.entity.WeekEntity;

import java.util.ArrayList;

public class WeekView extends View {
	private float width;
	private ArrayList<WeekEntity> items;
	/**
	 * Column width; onDraw sets it and every helper reads it, so the helpers must run after onDraw
	 * has set it.
	 */
	private float part;
	private float height;

	public ArrayList<WeekEntity> getItems() {
		return items;
	}

	public void setItems(ArrayList<WeekEntity> items) {
		this.items = items;
	}


	public WeekView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

	}

	public WeekView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public WeekView(Context context) {
		super(context);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn until setItems supplies data.
		if (items == null)
			return;
		height = this.getHeight();
		width = this.getWidth();
		// A 700-px view gives part 100.
		part = width / 7;

		drawText(canvas);
		// Each getDayPoints call rescans items and returns a new array, so the dots, line and text
		// all get the same coordinates.
		drawPoints(canvas, getDayPoints(),
				Color.parseColor("#EE6400"));
		drawLine(canvas, getDayPoints(), Color.parseColor("#EE6400"));
		drawDayText(canvas, getDayPoints());

		drawPoints(canvas, getNightPoints(),Color.parseColor("#198FE8"));
		drawLine(canvas, getNightPoints(), Color.parseColor("#198FE8"));
		drawNightText(canvas, getNightPoints());
	}

	private void drawLine(Canvas canvas, Point[] mPoints, int paintColor) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(paintColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(8);
		for (int i = 0; i < mPoints.length - 1; i++) {
			canvas.drawLine(mPoints[i].x, mPoints[i].y, mPoints[i + 1].x,
					mPoints[i + 1].y, paint);
		}

	}

	private void drawText(Canvas canvas) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.parseColor("#949494"));
		paint.setTextSize(30);
		for (int i = 0; i < items.size(); i++) {
			WeekEntity week = items.get(i);
			String text = week.getWeekname();
			// Each name starts at the left edge of its column, 2 px above the bottom.
			canvas.drawText(text, part * i, height - 2, paint);

		}

	}

	/**
	 * 白天文字
	 * 
	 * @param canvas
	 * @param mPoints
	 */
	private void drawDayText(Canvas canvas, Point[] mPoints) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.parseColor("#EE6400"));
		paint.setTextSize(24);
		for (int i = 0; i < mPoints.length; i++) {
			// Day info is drawn 55 px above the point and the temperature 25 px above it; night
			// text in drawNightText goes below its points instead.
			canvas.drawText(items.get(i).getDay_info(), mPoints[i].x - 12,
					mPoints[i].y - 55, paint);
			canvas.drawText(items.get(i).getDay_temperature() + "",
					mPoints[i].x - 12, mPoints[i].y - 25, paint);
		}

	}

	private void drawNightText(Canvas canvas, Point[] mPoints) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.parseColor("#198FE8"));
		paint.setTextSize(24);
		for (int i = 0; i < mPoints.length; i++) {
			// Night info is drawn 70 px below the point and the temperature 40 px below it.
			canvas.drawText(items.get(i).getNight_info(), mPoints[i].x - 12,
					mPoints[i].y + 70, paint);
			canvas.drawText(items.get(i).getNight_temperature() + "",
					mPoints[i].x - 12, mPoints[i].y + 40, paint);
		}

	}

	/**
	 * 画点
	 * 
	 * @param canvas
	 * @param mPoints
	 * @param paintColor
	 */
	private void drawPoints(Canvas canvas, Point[] mPoints, int paintColor) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(paintColor);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(8);
		for (int i = 0; i < mPoints.length; i++) {
			System.out.println("x--"+mPoints[i].x+"y--"+mPoints[i].y);
			canvas.drawCircle(mPoints[i].x, mPoints[i].y, 12, paint);
		}
	}

	/**
	 * 计算白天温度各点坐标
	 * 
	 * @return
	 */
	private Point[] getDayPoints() {
		// Starts max at the most negative float so the first temperature, even a negative one,
		// replaces it.
		float max = -Float.MAX_VALUE;
		float min = Float.MAX_VALUE;
		// 获取最大值，最小值
		for (int i = 0; i < items.size(); i++) {
			int y = items.get(i).getDay_temperature();
			if (y > max) {
				max = y;
			}
			if (y < min) {
				min = y;
			}
		}
		System.out.println("白天：max--" + max+"min--"+min);
		Point[] mPoints = new Point[items.size()];
		for (int i = 0; i < items.size(); i++) {
			float bheight = height/5;
			// Maps temperatures onto y from height/5 for the maximum to 2*height/5 for the
			// minimum: with height 500, min 10 and max 30, a 20-degree day gives 100 + 100 - 50 =
			// 150.
			float ph = height/5+bheight-(int) (bheight*( items.get(i).getDay_temperature() - min) / (max - min));
			// part is cast to int before multiplying, so a part of 100.7 steps by 100; each point
			// sits 30 px into its column.
			mPoints[i] = new Point((int) part * i + 30, (int) ph);// 计算每个点的坐标
		}
		return mPoints;
	}

	private Point[] getNightPoints() {
		float max = -Float.MAX_VALUE;
		float min = Float.MAX_VALUE;
		// 获取最大值，最小值
		for (int i = 0; i < items.size(); i++) {
			int y = items.get(i).getNight_temperature();
			if (y > max) {
				max = y;
			}
			if (y < min) {
				min = y;
			}
		}
		System.out.println("夜晚：max--" + max+"min--"+min);
		Point[] mPoints = new Point[items.size()];
		for (int i = 0; i < items.size(); i++) {
			float bheight = height/5;
			// Uses the same mapping as the day series but starting at height/2: with height 500,
			// the warmest night lands at y = 250 and the coldest at 350.
			float ph =(float) ((double) (height/2)+bheight-(int) (( items.get(i)
					.getNight_temperature() - min) * bheight / (max - min)));
			mPoints[i] = new Point((int) part * i + 30, (int) ph);// 计算每个点的坐标
		}
		return mPoints;
	}

}
