/*
 * Draws a line chart of MyChartItem values. setTuView stores the items and an optional title.
 * onDraw works only once items is set: it draws the title and finds the min and max y.
 * drawBottomText then draws the x labels and returns each point's x position, which getPoints uses
 * to map values to pixels. drawLine joins the points, and each point gets a dot with its formatted
 * value and note above it. width and height are refreshed in onDraw before drawBottomText reads
 * them. An empty list draws only the title, because every loop runs zero times.
 */
package com.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MyChartView extends View {
	private ArrayList<MyChartItem> items;
	// Y轴数据格式，默认0.#
	private String yFormat = "0.#";
	private Context context;
	private int width;
	private int height;
	private String unit;

	public MyChartView(Context context) {
		super(context);
		this.context = context;
	}

	public MyChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public MyChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

	}

	/**
	 * Neither overload redraws the view, so a change to an already-shown view appears only on its
	 * next draw.
	 */
	public void setTuView(ArrayList<MyChartItem> list, String unitInfo) {
		items = list;
		unit = unitInfo;
	}

	public void setTuView(ArrayList<MyChartItem> list) {
		items = list;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (items != null) {
			/** 用来显示坐标 */
			height = getHeight(); // 获取控件高度
			width = getWidth();// 获取控件宽度
			System.out.println("height==" + height + "width==" + width);
			// For a 720 x 1200 view, marginl is 60 and the plot band is 400 + 120 = 520 px tall,
			// starting 60 dp from the top.
			int marginl = width / 12;
			int margint = dip2px(context, 60);
			int bheight = height / 3 + marginl * 2;

			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.GRAY);
			paint.setStrokeWidth(4f);
			paint.setStyle(Paint.Style.STROKE); // 画空心

			if (!TextUtils.isEmpty(unit)) {
				Paint p = new Paint();
				p.setAlpha(255);
				p.setTextSize(sp2px(context, 20));
				p.setColor(Color.parseColor("#28bbff"));
				canvas.drawText(unit, 8, 40, p);
			}

			/** 获取最大的KeyValue和最小的KeyValue */
			float maxKeyValue = -Float.MAX_VALUE;
			float minKeyValue = Float.MAX_VALUE;
			for (int i = 0; i < items.size(); i++) {
				float y = items.get(i).getY();
				if (y > maxKeyValue)
					maxKeyValue = y;
				if (y < minKeyValue)
					minKeyValue = y;
			}
			// diff is zero when all values are equal or there is one item. Setting it to 6 gives a
			// ruler of value ± 1, which puts such points in the middle of the band.
			float diff = (maxKeyValue - minKeyValue);
			if (diff == 0)
				diff = 6.0f;

			// Padding each end by diff/6 places the maximum at 7/8 and the minimum at 1/8 of the
			// band height. For example, the range 22.4–25.5 gives a ruler of about 21.88–26.02.
			float maxRulerValue = maxKeyValue + diff / 6;
			float minRulerValue = minKeyValue - diff / 6;

			/** 获取X坐标值 */
			ArrayList<Integer> xlist = drawBottomText(items, canvas);

			/** 获取图形的x和y坐标点 */
			Point[] mPoints = getPoints(xlist, maxRulerValue, minRulerValue,
					bheight, margint);

			drawLine(mPoints, canvas);

			paint.setColor(Color.parseColor("#FFC552"));
			paint.setStyle(Paint.Style.FILL); // 画实心
			paint.setStrokeWidth(8f); // 设置画笔宽度,即点的大小

			for (int i = 0; i < mPoints.length; i++) {
				canvas.drawCircle(mPoints[i].x, mPoints[i].y, 12, paint);
				// With the default "0.#" format, 23.2 prints as "23.2" and 25.0 prints as "25".
				String yText = new DecimalFormat(yFormat).format(items.get(i)
						.getY());
				String cont = items.get(i).getCont();
				// The value sits 12 dp above the dot and the note 24 dp above it, so the two lines
				// of text stack without overlapping.
				drawText(yText, mPoints[i].x, mPoints[i].y - dip2px(context, 12), canvas);
				drawText(cont, mPoints[i].x, mPoints[i].y - dip2px(context, 24), canvas);
			}

		}

	}

	/**
	 * 绘制底部X轴文字
	 * 
	 * @param items
	 * @param canvas
	 * @return 各点的X坐标
	 */
	private ArrayList<Integer> drawBottomText(ArrayList<MyChartItem> items,
			Canvas canvas) {

		Paint p = new Paint();
		p.setAlpha(255);
		p.setTextSize(sp2px(context, 20));
		p.setColor(Color.parseColor("#28bbff"));

		/** 计算每个点的X坐标值 */
		int span;
		ArrayList<Integer> xlist = new ArrayList<Integer>();
		p.setColor(Color.RED);
		for (int i = 0; i < items.size(); i++) {
			// For a width of 720 and 7 items, span is 102 and x runs 60, 162, … 672. Integer
			// division keeps the last point inside the width.
			span = width / items.size();
			int x = (width / 12) + span * i;
			xlist.add(x);
			drawText(items.get(i).getX(), x, height - 8, canvas);
		}

		return xlist;
	}

	/**
	 * Each call builds its own 14 sp grey paint, centred on x, so a caller's paint settings do not
	 * carry over.
	 */
	private void drawText(String text, int x, int y, Canvas canvas) {
		Paint p = new Paint();
		p.setAlpha(255);
		p.setTextSize(sp2px(context, 14));
		p.setTextAlign(Paint.Align.CENTER);
		p.setColor(Color.GRAY);
		canvas.drawText(text, x, y, p);
	}

	/**
	 * 画 点、线段
	 */
	private void drawLine(Point[] points, Canvas canvas) {

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.parseColor("#FFC552"));
		paint.setStyle(Paint.Style.STROKE); // 画空心
		paint.setStrokeWidth(8f); // 设置画笔宽度,即点的大小

		Point startP = new Point();
		Point endP = new Point();
		// Joins each point to the next. With fewer than two points, nothing is drawn.
		for (int i = 0; i < points.length - 1; i++) {
			startP = points[i];
			endP = points[i + 1];
			/** 画点之间的连线 */
			canvas.drawLine(startP.x, startP.y, endP.x, endP.y, paint);
		}

	}

	private void drawBezier(Point[] mPoints, Canvas canvas) {

		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(Color.parseColor("#FFC552"));
		p.setStrokeWidth(8f);
		p.setStyle(Paint.Style.STROKE);

		Point startP = new Point();
		Point endP = new Point();
		startP = mPoints[0];
		endP = mPoints[1];
		Path path = new Path();
		path.moveTo(startP.x + 8, startP.y - 8);
		path.quadTo(startP.x + 50, startP.y - 50, endP.x - 8, endP.y - 8);

		canvas.drawPath(path, p);

	}

	/**
	 * 坐标转换为X,Y像素点
	 */
	private Point[] getPoints(ArrayList<Integer> xlist, float maxRulerValue,
			float minRulerValue, int bsize, int bottom) {
		Point[] points = new Point[items.size()];
		for (int i = 0; i < items.size(); i++) {
			int x = xlist.get(i);
			// Screen y grows downward, so the value's share of the ruler range is subtracted from
			// the band's bottom edge (bottom + bsize). minRulerValue maps to that edge,
			// maxRulerValue maps to bottom, and the offset is truncated to an int.
			int y = bottom
					+ bsize
					- (int) ((items.get(i).getY() - minRulerValue) * bsize / (maxRulerValue - minRulerValue));
			points[i] = new Point(x, y);
		}
		return points;
	}

	public int sp2px(Context context, float spValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		// Adding 0.5 before the cast rounds to the nearest pixel. For example, at scaledDensity 3,
		// 20 sp becomes 60 px.
		return (int) (spValue * fontScale + 0.5f);
	}
	
	public  int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public ArrayList<MyChartItem> getItems() {
		return items;
	}

	public void setItems(ArrayList<MyChartItem> items) {
		this.items = items;
	}

	public String getyFormat() {
		return yFormat;
	}

	/**
	 * The pattern is used on the next draw. DecimalFormat throws IllegalArgumentException for an
	 * invalid pattern at that point.
	 */
	public void setyFormat(String yFormat) {
		this.yFormat = yFormat;
	}

}
