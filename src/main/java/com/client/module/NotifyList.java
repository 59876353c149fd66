/*
 * Mutable holder for a notice that NotifyAdapter shows as title, time and message.
 */
package com.client.module;

/**
 * One system notice. All fields start as empty strings.
 */
public class NotifyList {
	/**
	 * The empty defaults mean NotifyAdapter never passes null to setText for a field left unset.
	 */
	private String creatTime = "";
	private String messageTitle = "";
	private String messageContent = "";

	public String getCreatTime() {
		return creatTime;
	}

	public void setCreatTime(String creatTime) {
		this.creatTime = creatTime;
	}

	public String getMessageTitle() {
		return messageTitle;
	}

	public void setMessageTitle(String messageTitle) {
		this.messageTitle = messageTitle;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}
}
