/*
 * Public fields for one complaint and its reply, with dates kept as text.
 */
package com.garvalin.mobilejet.property.bean;

/**
 * 投诉建议及物业回复
 */
public class Feedback {

	public String content;
	public String date;
	public String reply;
	public String replyDate;
}
