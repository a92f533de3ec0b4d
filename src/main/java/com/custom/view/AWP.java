package com.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plots a sine curve over a fixed 720 by 1100 pixel area, not the view's measured size.
 */
public class AWP extends View {
	float plotLeft = 0, plotTop = 0;
	float plotWidth = 720, plotHeight = 1100;
	/**
	 * Computed once from the initial field values, so the center stays at (360, 550) even if
	 * plotLeft or plotWidth change later.
	 */
	float centerX = plotLeft + plotWidth / 2;
	float centerY = plotTop + plotHeight / 2;

	public AWP(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// full circle in radians
		final float PI2 = 2 * (float) Math.PI;

		Paint paint = new Paint();

		// draw the grid
		paint.setColor(Color.GRAY);
		// One grid step is 0.4 units across and 0.1 up, with ±2π shown horizontally and ±2
		// vertically.
		drawGrid(canvas, paint, 0.4f, 0.1f, PI2, 2f);

		// draw the sine curve
		paint.setColor(Color.RED);
		// A step of 0.001 over [-2π, 2π) draws about 12,566 points. The float sum drifts slightly,
		// so the last x is not exact.
		for (float i = -PI2; i < PI2; i += 0.001) {
			drawPoint(canvas, paint, i, (float) Math.sin(i), PI2, 2f);
		}
	}

	/*
	 * Draws the grid with spacing given in pixels.
	 * 
	 * canvas target canvas
	 * paint paint for the lines
	 * minorX horizontal spacing
	 * minorY vertical spacing
	 */
	private void drawGrid(Canvas canvas, Paint paint, float minorX, float minorY) {
		float cx = centerX;
		float cy = centerY;

		// vertical lines left of the center
		while (cx > plotLeft) {
			canvas.drawLine(cx, plotTop, cx, plotTop + plotHeight, paint);
			cx -= minorX;
		}
		// vertical lines right of the center
		cx = centerX;
		while (cx < plotLeft + plotWidth) {
			canvas.drawLine(cx, plotTop, cx, plotTop + plotHeight, paint);
			cx += minorX;
		}

		// horizontal lines above the center
		while (cy > plotTop) {
			canvas.drawLine(plotLeft, cy, plotLeft + plotWidth, cy, paint);
			cy -= minorY;
		}
		// horizontal lines below the center
		cy = centerY;
		while (cy < plotTop + plotHeight) {
			canvas.drawLine(plotLeft, cy, plotLeft + plotWidth, cy, paint);
			cy += minorY;
		}

		// The axes are drawn last, in black, so they sit on top of the grid. The caller's paint
		// stays black afterwards.
		paint.setARGB(255, 0, 0, 0);
		// vertical axis
		cx = centerX;
		canvas.drawLine(cx, plotTop, cx, plotTop + plotHeight, paint);
		// horizontal axis
		cy = centerY;
		canvas.drawLine(plotLeft, cy, plotLeft + plotWidth, cy, paint);
	}

	/*
	 * Draws the grid with spacing given in graph units.
	 * 
	 * canvas target canvas
	 * paint paint for the lines
	 * minorX horizontal spacing
	 * minorY vertical spacing
	 * maxX largest x value shown on each side
	 * maxY largest y value shown on each side
	 */
	private void drawGrid(Canvas canvas, Paint paint, float minorX,
			float minorY, float maxX, float maxY) {
		float cx = centerX;
		float cy = centerY;

		// Converts graph spacing to pixels. With the values from onDraw, ux = 720 * 0.4 / 2 / 2π ≈
		// 22.9 px and uy = 1100 * 0.1 / 2 / 2 = 27.5 px.
		float ux = plotWidth * minorX / 2 / maxX;
		float uy = plotHeight * minorY / 2 / maxY;

		// vertical lines left of the center
		while (cx > plotLeft) {
			canvas.drawLine(cx, plotTop, cx, plotTop + plotHeight, paint);
			cx -= ux;
		}
		// vertical lines right of the center
		cx = centerX;
		while (cx < plotLeft + plotWidth) {
			canvas.drawLine(cx, plotTop, cx, plotTop + plotHeight, paint);
			cx += ux;
		}

		// horizontal lines above the center
		while (cy > plotTop) {
			canvas.drawLine(plotLeft, cy, plotLeft + plotWidth, cy, paint);
			cy -= uy;
		}
		// horizontal lines below the center
		cy = centerY;
		while (cy < plotTop + plotHeight) {
			canvas.drawLine(plotLeft, cy, plotLeft + plotWidth, cy, paint);
			cy += uy;
		}

		paint.setARGB(255, 0, 0, 0);
		// vertical axis
		cx = centerX;
		canvas.drawLine(cx, plotTop, cx, plotTop + plotHeight, paint);
		// horizontal axis
		cy = centerY;
		canvas.drawLine(plotLeft, cy, plotLeft + plotWidth, cy, paint);
	}

	/*
	 * Draws a point given in pixels relative to the center.
	 * 
	 * canvas target canvas
	 * paint paint for the point
	 * x x offset
	 * y y offset
	 */
	private void drawPoint(Canvas canvas, Paint paint, float x, float y) {
		// y is subtracted because canvas y grows downward, so positive values plot above the
		// center.
		canvas.drawPoint(centerX + x, centerY - y, paint);
	}

	/*
	 * Draws a point given in graph units.
	 * canvas target canvas
	 * paint paint for the point
	 * x x value
	 * y y value
	 * maxX largest x value shown on each side
	 * maxY largest y value shown on each side
	 */
	private void drawPoint(Canvas canvas, Paint paint, float x, float y,
			float maxX, float maxY) {
		// maxX maps to half the width. For example, x = π with maxX = 2π lands 180 px right of the
		// center.
		drawPoint(canvas, paint,
				plotWidth / 2 / maxX * x,
				plotHeight / 2 / maxY * y);
	}

}
