package com.quateren.meiyun.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具。Days are written yyyy-MM-dd; differences count calendar days.
 */
public class DateCommonUtils {

	public static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public static SimpleDateFormat getFormat() {
		return new SimpleDateFormat("yyyy-MM-dd");
	}

	public static String getDateString(Date date) {
		return getFormat().format(date);
	}

	/** The start of the given day, or null when the text is not a yyyy-MM-dd date. */
	public static Date getDateFromString(String day) {
		try {
			return getFormat().parse(day);
		} catch (ParseException e) {
			return null;
		}
	}

	public static String getTodayStr() {
		return getDateString(new Date());
	}

	public static String getOneDay(int offsetDays, String day) {
		return getOneDay(offsetDays, getDateFromString(day));
	}

	public static String getOneDay(int offsetDays, Date day) {
		return getDateString(getOneDate(offsetDays, day));
	}

	public static Date getOneDate(int offsetDays, Date day) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(day);
		calendar.add(Calendar.DAY_OF_MONTH, offsetDays);
		return calendar.getTime();
	}

	/** Calendar days from a to b. */
	public static int daysBetween(Date a, Date b) {
		return (int) Math.round((startOfDay(b) - startOfDay(a)) / 86400000.0);
	}

	/** Calendar days from a to b; 0 when either is not a date. */
	public static int timeDifference(String a, String b) {
		Date from = getDateFromString(a);
		Date to = getDateFromString(b);
		return from == null || to == null ? 0 : daysBetween(from, to);
	}

	public static boolean isDate(String text, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		try {
			format.parse(text);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}

	private static long startOfDay(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}
}
