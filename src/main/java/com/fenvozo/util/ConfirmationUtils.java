/*
 * Static format check for mobile numbers using a whole-string regex.
 */
package com.fenvozo.util;

public class ConfirmationUtils {

	/**
	 * 手机号：1 开头的 11 位数字
	 */
	public static boolean isMobile(String mobile) {
		// matches needs the whole string to fit, so spaces or a leading plus sign fail.
		return mobile.matches("1\\d{10}");
	}
}
