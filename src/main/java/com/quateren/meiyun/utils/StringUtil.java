package com.quateren.meiyun.utils;

public class StringUtil {

	/** A mainland mobile number, as LoginActivity checks it. */
	public static boolean isPhoneNumber(String text) {
		return text != null && text.matches("^1[34578]\\d{9}");
	}

	/** Passwords are 6 to 16 letters or digits. */
	public static boolean isPwdValid(String text) {
		return text != null && text.matches("[A-Za-z0-9]{6,16}");
	}

	public static boolean isEmail(String text) {
		return text != null && text.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}
}
