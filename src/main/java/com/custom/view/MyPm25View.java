/*
 * Draws a horizontal 0–500 scale: five colored 100-unit segments, a marker bitmap above the bar at
 * spiroIndex, and six numeric ticks with labels from textStrings below. onDraw recomputes height,
 * width and part from the current view size on each draw. The three helpers all read those fields,
 * so they must run after that step. setSpiroIndex does not call invalidate, so a new value shows
 * only on the next draw.
 */
package com.custom.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import fenvozo.greenwinter.breath.R;

public class MyPm25View extends View {
	private float width;
	private float height;
	/**
	 * Marker position on the 0–500 scale; nothing clamps it, so values outside that range move the
	 * marker past the ends of the bar.
	 */
	private int spiroIndex = 50;// 指数(0-500)
	/**
	 * Pixels per scale unit: a 560-px-wide view gives width 500 and part 1.0.
	 */
	private float part;// 每一份的宽度
	// 优良轻度中度重度严重
	String[] textStrings = { "优", "良", "轻度", "中度", "重度", "严重" };

	public MyPm25View(Context context) {
		super(context);

	}

	public MyPm25View(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

	}

	public MyPm25View(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public int getSpiroIndex() {
		return spiroIndex;
	}

	public void setSpiroIndex(int spiroIndex) {
		this.spiroIndex = spiroIndex;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		height = this.getHeight();
		// Leaves 30 px of margin on each side, matching the +30 offset used in drawLine.
		width = this.getWidth() - 60;
		part = width / 500;
		drawLine(canvas);
		drawPic(canvas);
		drawText(canvas);

	}

	/**
	 * 绘制分段色条
	 * 
	 * @param canvas
	 */
	private void drawLine(Canvas canvas) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		int[] gradientColor = { Color.parseColor("#DDEFF7"),
				Color.parseColor("#AFDAED"), Color.parseColor("#8DC9E5"),
				Color.parseColor("#6BB9DE"), Color.parseColor("#49A9D6"),
				Color.parseColor("#1B94CC") };
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(20);
		// Runs for i = 0, 100, …, 400, so it draws five segments and i / 100 picks gradientColor
		// entries 0 through 4.
		for (int i = 0; i < 500; i = i + 100) {
			paint.setColor(gradientColor[i / 100]);
			// Each segment covers 100 units shifted right by 30 px; with part 1.0 the i = 100
			// segment runs from x = 130 to 230 at a third of the height.
			canvas.drawLine(part * i+30, height / 3, part * (i + 100)+30, height / 3, paint);
		}
	}

	private void drawPic(Canvas canvas) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.arrow_down_icon);
		// The bitmap's top-left is placed at spiroIndex * part + 15 and 38 px above the bar;
		// spiroIndex 50 with part 1.0 gives x = 65.
		canvas.drawBitmap(bitmap, spiroIndex * part + 15, height / 3 - 38,
				paint);
	}

	private void drawText(Canvas canvas) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.parseColor("#949494"));
		paint.setTextSize(30);
		// Draws six ticks at 0 through 500, so textStrings needs at least six entries; only the
		// first tick is shifted 20 px right, and the others start exactly at part * i without the
		// 30-px margin.
		for (int i = 0; i < 600; i = i + 100) {
			if(i==0){
				canvas.drawText(String.valueOf(i),
						part * i + 20, height / 2, paint);
				canvas.drawText(textStrings[i / 100], part * i +20, (float) (height / 1.5),
						paint);
			}else{
			canvas.drawText(String.valueOf(i),
					part * i, height / 2, paint);
			canvas.drawText(textStrings[i / 100], part * i, (float) (height / 1.5),
					paint);
			}

		}
	}

}
