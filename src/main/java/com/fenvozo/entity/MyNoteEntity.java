/*
 * Record of title, name, date and commentNum with getters only; unset fields keep Java defaults.
 */
package com.fenvozo.entity;

/**
 * 我的帖子实体类
 */
public class MyNoteEntity {

	private String title;
	private String name;
	private String date;
	private int commentNum;

	public String getTitle() {
		return title;
	}

	public String getName() {
		return name;
	}

	public String getDate() {
		return date;
	}

	public int getCommentNum() {
		return commentNum;
	}
}
