/*
 * Holds one feedback entry: its content and submit time, plus the reply's content and reply time.
 * Both text fields start as empty strings, and both times stay null until they are set.
 */
package com.client.module;

import java.util.Date;

public class OpinoinList {
	private Date reply_time;
	private Date up_time;
	private String content = "";
	private String reply_content = "";

	public OpinoinList() {
		super();
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getReplyContent() {
		return reply_content;
	}

	public void setReplyContent(String reply_content) {
		this.reply_content = reply_content;
	}

	public Date getUpTime() {
		return up_time;
	}

	public void setUpTime(Date up_time) {
		this.up_time = up_time;
	}

	public Date getReplyTime() {
		return reply_time;
	}

	public void setReplyTime(Date reply_time) {
		this.reply_time = reply_time;
	}
}
