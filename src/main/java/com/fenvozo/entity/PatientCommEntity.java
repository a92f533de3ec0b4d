/*
 * Mutable bean for one post, with int fields uid, patientcomm_id, creply_id and views, and string
 * fields addtime, realname, cont, header, atts and subject. Each accessor is a plain get or set
 * with no checks or conversion. addtime and atts therefore stay raw strings, and unset strings are
 * null.
 */
package com.fenvozo.entity;

/**
 * 病友圈帖子实体类
 */
public class PatientCommEntity {

	private int uid;
	private int patientcomm_id;
	private int creply_id;
	private int views;
	private String addtime;
	private String realname;
	private String cont;
	private String header;
	private String atts;
	private String subject;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getPatientcomm_id() {
		return patientcomm_id;
	}

	public void setPatientcomm_id(int patientcomm_id) {
		this.patientcomm_id = patientcomm_id;
	}

	public int getCreply_id() {
		return creply_id;
	}

	public void setCreply_id(int creply_id) {
		this.creply_id = creply_id;
	}

	public int getViews() {
		return views;
	}

	public void setViews(int views) {
		this.views = views;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getCont() {
		return cont;
	}

	public void setCont(String cont) {
		this.cont = cont;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getAtts() {
		return atts;
	}

	public void setAtts(String atts) {
		this.atts = atts;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}
}
