package com.quateren.meiyun.utils;

/** Today in the same yyyy-MM-dd form as DateCommonUtils. */
public class DateUtil {

	public static String getCurrentDate() {
		return DateCommonUtils.getTodayStr();
	}
}
