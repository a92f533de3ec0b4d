/*
 * Plots SpiroindexEntity items as a line chart whose points snap to one of four fixed rows labeled
 * 优, 良, 中 and 差 on the left edge. onDraw derives the four row y-coordinates from the current
 * height. drawBottomText then lays out one x position per item and draws each item's week text
 * along the bottom. getPoints pairs those x values with the row that matches each item's name, and
 * the points are joined by straight segments and drawn as dots, the one at mCurrentIndex in a
 * second color. setTuView and setItems only store the list and do not request a redraw.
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

import com.fenvozo.entity.SpiroindexEntity;

import java.util.ArrayList;

public class SpiroindexView extends View {
	private ArrayList<SpiroindexEntity> items;// 图表数据
	private Context context;
	private int height;// 画布高度
	private int width;// 画布宽度
	private String yFormat = "0.#";// y轴格式化
	/**
	 * These row coordinates are static, so all instances share them and each onDraw overwrites
	 * them; getPoints reads them and must run after they are set.
	 */
	private static int YOU;// 优坐标
	private static int LIANG;// 良坐标
	private static int ZHONG;// 中坐标
	private static int CHA;// 差坐标
	/**
	 * Index of the dot drawn in the highlight color; an index outside 0 to size-1 leaves every dot
	 * in the normal color.
	 */
	private int mCurrentIndex = 0; // 当前高亮点的位置

	public SpiroindexView(Context context) {
		super(context);
		this.context = context;
	}

	public SpiroindexView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public SpiroindexView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * 项目调用此方法传入数据
	 * 
	 * @param items
	 */
	public void setTuView(ArrayList<SpiroindexEntity> items) {
		this.items = items;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn until a list is supplied.
		if (items == null)
			return;
		height = this.getHeight();
		width = this.getWidth();
		// Splits the height minus 30 px into three bands: height 330 gives h = 100, so the rows
		// are at 50, 120, 200 and 280.
		int h = (height - 30) / 3;
		YOU = 50;
		LIANG = h + 20;
		ZHONG = h * 2;
		CHA = h * 3 - 20;
		System.out.println("height==" + height + "width==" + width);
		int marginl = width / 12;
		int bottomMargin = height / 3 + marginl * 2;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.GRAY);
		paint.setStrokeWidth(4);
		paint.setStyle(Paint.Style.STROKE);
		float max = Float.MIN_VALUE;
		float min = Float.MAX_VALUE;
		// 获取最大值，最小值
		for (int i = 0; i < items.size(); i++) {
			float y = items.get(i).getNum();
			if (y > max) {
				max = y;
			}
			if (y < min) {
				min = y;
			}
		}
		// Pads the value range by a sixth of the span on each side; when every value is equal, a
		// span of 6 is used so the padding is not zero.
		float span = max - min;
		if (span == 0) {
			span = 6;
		}
		max += span / 6;
		min -= span / 6;
		// 日期坐标
		ArrayList<Integer> xList = drawBottomText(items, canvas);

		// getPoints expects xList to hold one x per item, in item order.
		Point[] mPoints = getPoints(xList);
		// 绘制折线
		drawLine(mPoints, canvas);
		// 绘制每个点
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(6);
		for (int i = 0; i < mPoints.length; i++) {
			// The normal color is set again for each dot, so only the dot at mCurrentIndex keeps
			// the highlight color.
			paint.setColor(Color.parseColor("#FFC552"));
			if (mCurrentIndex == i) {
				paint.setColor(Color.parseColor("#43cf79"));
			}
			canvas.drawCircle(mPoints[i].x, mPoints[i].y,
					10, paint);
		}

		Paint p = new Paint();
		p.setAlpha(255);
		p.setTextSize(sp2px(context, 18));
		p.setTextAlign(Paint.Align.CENTER);
		p.setColor(Color.GRAY);
		// Row labels are centered at x = 18 with each row coordinate as the text baseline.
		canvas.drawText("优", 18, YOU, p);
		canvas.drawText("良", 18, LIANG, p);
		canvas.drawText("中", 18, ZHONG, p);
		canvas.drawText("差", 18, CHA, p);

	}

	/**
	 * 绘制日期坐标并返回日期点x集合
	 * 
	 * @param items
	 * @param canvas
	 */
	private ArrayList<Integer> drawBottomText(
			ArrayList<SpiroindexEntity> items, Canvas canvas) {
		Paint p = new Paint();
		p.setAlpha(255);
		p.setTextSize(sp2px(context, 18));
		p.setColor(Color.parseColor("#28bbff"));
		ArrayList<Integer> xlist = new ArrayList<Integer>();
		
		p.setColor(Color.RED);

		for (int i = 0; i < items.size(); i++) {
			// Items get equal slots after a fixed left offset: width 700 with 7 items gives span
			// 100 and x = 58 + 8 = 66, then 166, 266, and so on.
			int span = width / items.size();
			int x = width / 12 + 8 + span * i;
			xlist.add(x);
				drawText(items.get(i).getWeek(), x, height - 4,
						canvas);		
		}
		return xlist;
	}

	/**
	 * 绘制当前点文字
	 * 
	 * @param text
	 * @param x
	 * @param y
	 * @param canvas
	 */
	private void drawText(String text, int x, int y, Canvas canvas) {
		// The text is centered on x at 14 sp with y as its baseline; it uses its own paint, not
		// the one built by the caller.
		Paint p = new Paint();
		p.setAlpha(255);
		p.setTextSize(sp2px(context, 14));
		p.setTextAlign(Paint.Align.CENTER);
		p.setColor(Color.GRAY);
		canvas.drawText(text, x, y, p);
	}

	/**
	 * 绘制直线
	 * 
	 * @param mPoints
	 * @param canvas
	 */
	private void drawLine(Point[] mPoints, Canvas canvas) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.parseColor("#FFC552"));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(8);
		Point startP = new Point();
		Point stopP = new Point();
		// Draws size - 1 segments between neighboring points; with fewer than two points it draws
		// nothing.
		for (int i = 0; i < mPoints.length - 1; i++) {
			startP = mPoints[i];
			stopP = mPoints[i + 1];
			canvas.drawLine(startP.x, startP.y, stopP.x, stopP.y, paint);
		}
	}

	/**
	 * 在前两个点之间绘制贝塞尔曲线
	 * 
	 * @param mPoints
	 * @param canvas
	 */
	private void drawBezier(Point[] mPoints, Canvas canvas) {
		// Needs at least two points; draws a quadratic curve from 8 px off the first point to 8 px
		// off the second, with its control point 50 px right of and 50 px above the first point.
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(Color.parseColor("#FFC552"));
		p.setStrokeWidth(8);
		p.setStyle(Paint.Style.STROKE);
		Point startP = new Point();
		Point stopP = new Point();
		startP = mPoints[0];
		stopP = mPoints[1];
		Path startPath = new Path();
		startPath.moveTo(startP.x + 8, startP.y - 8);
		startPath.quadTo(startP.x + 50, startP.y - 50, stopP.x - 8,
				stopP.y - 8);
		canvas.drawPath(startPath, p);
	}

	/**
	 * 计算所有点坐标
	 * 
	 * @param xList
	 * @return
	 */
	private Point[] getPoints(ArrayList<Integer> xList) {
		Point[] mPoints = new Point[items.size()];
		// pointY carries over from the previous item when a name matches none of the four labels,
		// and starts at YOU; a null or empty name maps to YOU.
		int pointY = YOU;
		for (int i = 0; i < items.size(); i++) {
			String name = items.get(i).getName();

			if ("优".equals(name) || TextUtils.isEmpty(name)) {
				pointY = YOU;
				System.out.println(i + "--优---");
			}
			if ("良".equals(name)) {
				pointY = LIANG;
				System.out.println(i + "--良---");
			}
			if ("中".equals(name)) {
				pointY = ZHONG;
				System.out.println(i + "--中---");
			}
			if ("差".equals(name)) {
				pointY = CHA;
				System.out.println(i + "--差---");
			}
			// The dot sits 12 px above the row's label baseline.
			mPoints[i] = new Point(xList.get(i), pointY - 12);
		}

		return mPoints;
	}

	/**
	 * sp转px
	 * 
	 * @param context
	 * @param spValue
	 * @return
	 */
	public int sp2px(Context context, float spValue) {
		// Adds 0.5 before truncating so the result rounds to nearest: 14 sp at scaledDensity 2.75
		// gives 38.5 + 0.5 = 39.
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	/** 根据手机的分辨率从 dp  的单位 转成为 px(像素) */
	  public int dip2px(Context context, float dpValue) {  
	      // Rounds the same way, using density instead of the font scale.
	      final float scale = context.getResources().getDisplayMetrics().density;  
	      return (int) (dpValue * scale + 0.5f);  
	  } 


	public ArrayList<SpiroindexEntity> getItems() {
		return items;
	}

	public void setItems(ArrayList<SpiroindexEntity> items) {
		this.items = items;
	}

	public String getyFormat() {
		return yFormat;
	}

	public void setyFormat(String yFormat) {
		this.yFormat = yFormat;
	}

	public void setCurrentIndex(int currentIndex) {
		this.mCurrentIndex = currentIndex;
	}

}
