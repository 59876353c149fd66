/*
 * A mutable holder filled one setter at a time; CallRecordsAdapter shows its name, called,
 * starttime and timelength.
 */
package com.client.module;

/**
 * One call record kept by the server.
 */
public class CallRecords {
	/**
	 * Times and durations are kept as strings and never parsed here; every field is null until
	 * set.
	 */
	private String id;
	private String called;
	private String name;
	private String starttime;
	private String timelength;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCalled() {
		return called;
	}

	public void setCalled(String called) {
		this.called = called;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getTimelength() {
		return timelength;
	}

	public void setTimelength(String timelength) {
		this.timelength = timelength;
	}
}
