/*
 * Read-only record of time, title and content strings; with no setters, unset fields remain null.
 */
package com.fenvozo.entity;

/**
 * 病友课堂实体类
 */
public class WardmateClassroomEntity {

	private String time;
	private String title;
	private String content;

	public String getTime() {
		return time;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
