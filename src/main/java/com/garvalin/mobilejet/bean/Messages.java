/*
 * Holder for one user message and its reply: id, content, time and reply text, all strings
 * including the time. Each stays null until its setter runs, so an unanswered message can simply
 * hold a null reply.
 */
package com.garvalin.mobilejet.bean;

/**
 * 用户留言及回复
 */
public class Messages {

	private String msg_id;
	private String msg_content;
	private String msg_time;
	private String reply_content;

	public String getMsg_id() {
		return msg_id;
	}

	public void setMsg_id(String msg_id) {
		this.msg_id = msg_id;
	}

	public String getMsg_content() {
		return msg_content;
	}

	public void setMsg_content(String msg_content) {
		this.msg_content = msg_content;
	}

	public String getMsg_time() {
		return msg_time;
	}

	public void setMsg_time(String msg_time) {
		this.msg_time = msg_time;
	}

	public String getReply_content() {
		return reply_content;
	}

	public void setReply_content(String reply_content) {
		this.reply_content = reply_content;
	}
}
