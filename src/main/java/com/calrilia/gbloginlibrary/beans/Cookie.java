/*
 * Holds the cookie object of a login reply as Gson fills it by field name, together with the raw
 * JSON text of that object. LoginBean.setJsonString stores that text in contentJson after parsing.
 */
package com.calrilia.gbloginlibrary.beans;

public class Cookie {

	private String id;
	private String email;
	private String ni;
	private String ct;
	private String sid;
	private long skey;
	private int dno;
	private String no;
	private String oa;
	private int lt;
	
	/**
	 * Stays empty until LoginBean.setJsonString copies the cookie object's text, and stays empty
	 * if that copy fails.
	 */
	private String contentJson = "";

	
	public String getContentJson() {
		return contentJson;
	}

	public void setContentJson(String contentJson) {
		this.contentJson = contentJson;
	}

	public String getId() {
		return id;
	}

	public String getEmail() {
		return email;
	}

	public String getNi() {
		return ni;
	}

	public String getCt() {
		return ct;
	}

	public String getSid() {
		return sid;
	}

	public long getSkey() {
		return skey;
	}

	public int getDno() {
		return dno;
	}

	public String getNo() {
		return no;
	}

	public String getOa() {
		return oa;
	}

	public int getLt() {
		return lt;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setNi(String ni) {
		this.ni = ni;
	}

	public void setCt(String ct) {
		this.ct = ct;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setSkey(long skey) {
		this.skey = skey;
	}
	
	/**
	 * An int overload that widens into the long field. Gson writes the fields directly, so only
	 * hand-written code reaches these setters.
	 */
	public void setSkey(int skey) {
		this.skey = skey;
	}

	public void setDno(int dno) {
		this.dno = dno;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public void setOa(String oa) {
		this.oa = oa;
	}

	public void setLt(int lt) {
		this.lt = lt;
	}
	
	
}
