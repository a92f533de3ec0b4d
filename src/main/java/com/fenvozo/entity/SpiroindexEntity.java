/*
 * Value record of a float num plus name and week strings, readable through getters only.
 */
package com.fenvozo.entity;

/**
 * 呼吸指数实体类
 */
public class SpiroindexEntity {

	private float num;
	private String name;
	private String week;

	public float getNum() {
		return num;
	}

	public String getName() {
		return name;
	}

	public String getWeek() {
		return week;
	}
}
