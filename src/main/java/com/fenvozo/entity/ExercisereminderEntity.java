/*
 * Holds one exercise reminder: an id, a time string and one int per day of the week, each with a
 * plain getter and setter. Being Serializable, the whole object can be put into an Intent extra or
 * Bundle. None of the day ints is range-checked here, so whatever a caller or parser stores is
 * kept as is.
 */
package com.fenvozo.entity;

import java.io.Serializable;

/**
 * 运动提醒实体类。time 为零点起的秒数；weekday 为周日。
 */
public class ExercisereminderEntity implements Serializable {

	/**
	 * A fixed serial version keeps serialized copies readable while the field set stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int exercisereminder_id;
	private String time;
	private int monday;
	private int tuesday;
	private int wednesday;
	private int thursday;
	private int friday;
	private int saturday;
	private int weekday;

	public int getExercisereminder_id() {
		return exercisereminder_id;
	}

	public void setExercisereminder_id(int exercisereminder_id) {
		this.exercisereminder_id = exercisereminder_id;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getMonday() {
		return monday;
	}

	public void setMonday(int monday) {
		this.monday = monday;
	}

	public int getTuesday() {
		return tuesday;
	}

	public void setTuesday(int tuesday) {
		this.tuesday = tuesday;
	}

	public int getWednesday() {
		return wednesday;
	}

	public void setWednesday(int wednesday) {
		this.wednesday = wednesday;
	}

	public int getThursday() {
		return thursday;
	}

	public void setThursday(int thursday) {
		this.thursday = thursday;
	}

	public int getFriday() {
		return friday;
	}

	public void setFriday(int friday) {
		this.friday = friday;
	}

	public int getSaturday() {
		return saturday;
	}

	public void setSaturday(int saturday) {
		this.saturday = saturday;
	}

	public int getWeekday() {
		return weekday;
	}

	public void setWeekday(int weekday) {
		this.weekday = weekday;
	}
}
