/*
 * Read-only record of a time and a content string, with no setters.
 */
package com.fenvozo.entity;

/**
 * 我的收藏实体类
 */
public class MyCollectionEntity {

	private String time;
	private String content;

	public String getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}
}
