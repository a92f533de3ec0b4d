/*
 * Mutable bean for one food: a name and four nutrient values, all stored as strings with a getter
 * and setter each. No value is parsed or checked, so fields hold exactly what was set, and unset
 * ones are null.
 */
package com.fenvozo.entity;

/**
 * 食物实体类
 */
public class FoodsEntity {

	private String name;
	private String sweet;
	private String fat;
	private String protein;
	private String vitamine;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSweet() {
		return sweet;
	}

	public void setSweet(String sweet) {
		this.sweet = sweet;
	}

	public String getFat() {
		return fat;
	}

	public void setFat(String fat) {
		this.fat = fat;
	}

	public String getProtein() {
		return protein;
	}

	public void setProtein(String protein) {
		this.protein = protein;
	}

	public String getVitamine() {
		return vitamine;
	}

	public void setVitamine(String vitamine) {
		this.vitamine = vitamine;
	}
}
