/*
 * Formats dates as text: a year-and-month title for a calendar page, and any Date through a
 * SimpleDateFormat pattern.
 */
package com.zalrilin.alarmclock.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日历日期工具
 */
public class UAiDateUtil {

	/**
	 * Month title of a calendar page, e.g. "2014年3月".
	 */
	public static String getCalendarTitle(Calendar calendar) {
		// Calendar.MONTH counts from 0, hence the +1.
		return String.format("%s年%s月", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
	}

	public static String formatDate(String pattern, Date date) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
