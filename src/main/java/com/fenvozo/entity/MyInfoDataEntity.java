/*
 * Profile data exposed through getters only. With no setters or constructor, fields change only
 * through reflection; otherwise strings stay null and ints stay 0.
 */
package com.fenvozo.entity;

/**
 * 个人资料实体类，由 Gson 从 userinfo/getinfo 的 info 填充
 */
public class MyInfoDataEntity {

	private String realname;
	private int gender;
	private int height;
	private int weight;
	private int religion;
	private String country;
	private String header;

	public String getRealname() {
		return realname;
	}

	public int getGender() {
		return gender;
	}

	public int getHeight() {
		return height;
	}

	public int getWeight() {
		return weight;
	}

	public int getReligion() {
		return religion;
	}

	public String getCountry() {
		return country;
	}

	public String getHeader() {
		return header;
	}
}
