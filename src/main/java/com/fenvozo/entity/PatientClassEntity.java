/*
 * Plain data holder for one patient-class article: cover, subject, abstract, publish time, record
 * id and view count, each with a getter and setter that do no validation.
 */
package com.fenvozo.entity;

/**
 * 患者课堂实体类
 */
public class PatientClassEntity{
	
	private String cover;  //封面
	private String subject;//主题
	private String adstract; //摘要
	private String pubtime; //发布时间
	private int patientclass_id; //PatientClass 表id
	/**
	 * Both int fields default to 0 until a setter runs, while the String fields stay null.
	 */
	private int views; //浏览量
	
	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getAdstract() {
		return adstract;
	}

	public void setAdstract(String adstract) {
		this.adstract = adstract;
	}

	public String getPubtime() {
		return pubtime;
	}

	public void setPubtime(String pubtime) {
		this.pubtime = pubtime;
	}

	public int getPatientclass_id() {
		return patientclass_id;
	}

	public void setPatientclass_id(int patientclass_id) {
		this.patientclass_id = patientclass_id;
	}

	public int getViews() {
		return views;
	}
	public void setViews(int views) {
		this.views = views;
	}
	
	
}
