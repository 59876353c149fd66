/*
 * Mutable holder for a call-log row; date and time are held as separate strings.
 */
package com.client.module;

/**
 * One row of the local call log.
 */
public class DialLog {
	/**
	 * 0 until setId runs; the string fields default to null.
	 */
	private long id;
	private String name;
	private String number;
	private String date;
	private String time;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
