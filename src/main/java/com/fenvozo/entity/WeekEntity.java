/*
 * Plain data holder for one day's forecast: the day's name, day and night weather descriptions,
 * and day and night temperatures as whole numbers, each with an unchecked getter and setter.
 */
package com.fenvozo.entity;

public class WeekEntity {

	/**
	 * Null until set, like both info strings, while the two temperatures default to 0.
	 */
	private String weekname;
	private String day_info;  // 白天天气情况
	private String night_info; //夜间天气情况
	private int day_temperature; //白天气温
	private int night_temperature; //夜间气温
	public String getWeekname() {
		return weekname;
	}
	public void setWeekname(String weekname) {
		this.weekname = weekname;
	}
	public String getDay_info() {
		return day_info;
	}
	public void setDay_info(String day_info) {
		this.day_info = day_info;
	}
	public String getNight_info() {
		return night_info;
	}
	public void setNight_info(String night_info) {
		this.night_info = night_info;
	}
	public int getDay_temperature() {
		return day_temperature;
	}
	public void setDay_temperature(int day_temperature) {
		this.day_temperature = day_temperature;
	}
	public int getNight_temperature() {
		return night_temperature;
	}
	public void setNight_temperature(int night_temperature) {
		this.night_temperature = night_temperature;
	}
	
	
}
