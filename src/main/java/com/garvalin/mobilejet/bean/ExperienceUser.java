/*
 * Holds a user id and notice text; the id is a string, so checking its sign requires parsing it
 * first.
 */
package com.garvalin.mobilejet.bean;

/**
 * 体验用户，userid 为负数时表示体验账号
 */
public class ExperienceUser {

	private String userid;
	private String notice;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}
}
