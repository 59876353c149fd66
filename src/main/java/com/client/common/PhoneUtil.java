/*
 * Normalises user-typed mobile numbers and checks them against the 11-digit form.
 */
package com.client.common;

public class PhoneUtil {

	/**
	 * A mobile number: 11 digits starting with 1, with spaces, dashes and a +86 or 86 prefix
	 * allowed.
	 */
	public static boolean validUserPhone(String phone) {
		return phone != null && getUserPhone(phone).matches("1\\d{10}");
	}

	/**
	 * The bare number sent to the server: separators and the country prefix removed.
	 */
	public static String getUserPhone(String phone) {
		String number = phone.replaceAll("[\\s-]", "");
		if (number.startsWith("+86")) {
			number = number.substring(3);
		} else if (number.startsWith("86") && number.length() == 13) {
			number = number.substring(2);
		}
		return number;
	}
}
