/*
 * Mutable bean for one reply: name, date, floorNum and content, each a string with a getter and
 * setter. floorNum is kept as text, so any numeric use must parse it.
 */
package com.fenvozo.entity;

/**
 * 帖子回复实体类
 */
public class NoteEntity {

	private String name;
	private String date;
	private String floorNum;
	private String content;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getFloorNum() {
		return floorNum;
	}

	public void setFloorNum(String floorNum) {
		this.floorNum = floorNum;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
