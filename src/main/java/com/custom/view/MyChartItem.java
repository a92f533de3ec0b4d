package com.custom.view;

/**
 * One point of MyChartView: x label, optional note, y value.
 */
public class MyChartItem {
	private String x;
	private String cont;
	private float y;

	public MyChartItem(String x, String cont, float y) {
		this.x = x;
		this.cont = cont;
		this.y = y;
	}

	public String getX() {
		return x;
	}

	public String getCont() {
		return cont;
	}

	public float getY() {
		return y;
	}
}
