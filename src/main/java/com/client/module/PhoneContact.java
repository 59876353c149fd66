/*
 * Carries one contact number together with the derived strings a search compares against and the
 * match details that search leaves behind; instances sort by pinyinAll.
 */
package com.client.module;

/**
 * One number of a phone contact with the pinyin and keypad-digit forms of its name, and the result
 * of the last search (matchType holds a MatchType value).
 */
public class PhoneContact implements Comparable<PhoneContact> {
	private long contactId;
	private String phoneNumber;
	private String contactName;
	private String pinyinAll;
	private String pinyinSimple;
	private String numberAll;
	private String numberSimple;
	/**
	 * Stored and returned as the same array, not a copy.
	 */
	private int[] positions;
	/**
	 * matchType, matchStart and matchEnd are 0 until a search sets them.
	 */
	private int matchType;
	private int matchStart;
	private int matchEnd;

	@Override
	public int compareTo(PhoneContact another) {
		return pinyinAll.compareTo(another.getPinyinAll());
	}

	public long getContactId() {
		return contactId;
	}

	public void setContactId(long contactId) {
		this.contactId = contactId;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getPinyinAll() {
		return pinyinAll;
	}

	public void setPinyinAll(String pinyinAll) {
		this.pinyinAll = pinyinAll;
	}

	public String getPinyinSimple() {
		return pinyinSimple;
	}

	public void setPinyinSimple(String pinyinSimple) {
		this.pinyinSimple = pinyinSimple;
	}

	public String getNumberAll() {
		return numberAll;
	}

	public void setNumberAll(String numberAll) {
		this.numberAll = numberAll;
	}

	public String getNumberSimple() {
		return numberSimple;
	}

	public void setNumberSimple(String numberSimple) {
		this.numberSimple = numberSimple;
	}

	public int[] getPositions() {
		return positions;
	}

	public void setPositions(int[] positions) {
		this.positions = positions;
	}

	public int getMatchType() {
		return matchType;
	}

	public void setMatchType(int matchType) {
		this.matchType = matchType;
	}

	public int getMatchStart() {
		return matchStart;
	}

	public void setMatchStart(int matchStart) {
		this.matchStart = matchStart;
	}

	public int getMatchEnd() {
		return matchEnd;
	}

	public void setMatchEnd(int matchEnd) {
		this.matchEnd = matchEnd;
	}
}
