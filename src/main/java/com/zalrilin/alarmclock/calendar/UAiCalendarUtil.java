/*
 * Converts a Gregorian date to a lunar month, day and leap flag by walking a per-year table of
 * month lengths from a fixed base day, and formats the result as the short label for a calendar
 * cell. The constructor does all the work once, and toString only reads the three fields, which
 * stay zero when the date falls outside the table. compare is a separate static helper that orders
 * two dates by calendar day alone.
 */
package com.zalrilin.alarmclock.calendar;

import java.util.Calendar;
import java.util.Date;

/**
 * 农历换算（1900-01-31 农历正月初一 至 2100 年底）。toString() 给出日历格子下方的小字：
 * 初一显示月名（如“闰四月”），其余显示日名（如“十五”）。
 */
public class UAiCalendarUtil {

	/**
	 * 每个农历年一项，从 1900 年起。第 0-12 位依次是该年各月（含闰月）是否为大月(30 天)，
	 * 第 13-16 位是闰几月之后的闰月，0 为无闰月。
	 */
	private static final int[] LUNAR_INFO = {
		0x116d2, 0x00752, 0x00ea5, 0x0b64a, 0x0064b, 0x00a9b, 0x09556, 0x0056a, 0x00b59, 0x05752,
		0x00752, 0x0db25, 0x00b25, 0x00a4b, 0x0b4ab, 0x002ad, 0x0056b, 0x06b69, 0x00da9, 0x0fd92,
		0x00e92, 0x00d25, 0x0da4d, 0x00a56, 0x002b6, 0x095b5, 0x006d4, 0x00ea9, 0x05e92, 0x00e92,
		0x0cd26, 0x0052b, 0x00a57, 0x0b2b6, 0x00b5a, 0x006d4, 0x06ec9, 0x00749, 0x0f693, 0x00a93,
		0x0052b, 0x0ca5b, 0x00aad, 0x0056a, 0x09b55, 0x00ba4, 0x00b49, 0x05a93, 0x00a95, 0x0f52d,
		0x00536, 0x00aad, 0x0b5aa, 0x00db2, 0x00da4, 0x07d49, 0x00d4a, 0x10a95, 0x00a97, 0x00556,
		0x0cab5, 0x00ad5, 0x006d2, 0x08ea5, 0x00ea5, 0x0064a, 0x06c97, 0x00a9b, 0x0f55a, 0x0056a,
		0x00b69, 0x0b752, 0x00b52, 0x00b25, 0x0964b, 0x00a4b, 0x114ab, 0x002ad, 0x0056d, 0x0cb69,
		0x00da9, 0x00d92, 0x09d25, 0x00d25, 0x15a4d, 0x00a56, 0x002b6, 0x0e5b5, 0x006d5, 0x00ea9,
		0x0be92, 0x00e92, 0x00d26, 0x06a56, 0x00a57, 0x114d6, 0x0035a, 0x006d5, 0x0aec9, 0x00749,
		0x00693, 0x0952b, 0x0052b, 0x00a5b, 0x0555a, 0x0056a, 0x0fb55, 0x00ba4, 0x00b49, 0x0ba93,
		0x00a95, 0x0052d, 0x08a6d, 0x00ab5, 0x135aa, 0x005d2, 0x00da5, 0x0dd4a, 0x00e4a, 0x00c95,
		0x0952e, 0x00556, 0x00ab5, 0x055b2, 0x006d2, 0x0cea5, 0x00f25, 0x0064a, 0x0ac97, 0x004ab,
		0x0055b, 0x06ad6, 0x00b69, 0x17752, 0x00b52, 0x00b25, 0x0da4b, 0x00a4b, 0x004ab, 0x0a55b,
		0x005ad, 0x00b6a, 0x05b52, 0x00d92, 0x0fd25, 0x00d25, 0x00a55, 0x0b4ad, 0x004b6, 0x005b5,
		0x06daa, 0x00ec9, 0x11e92, 0x00e92, 0x00d26, 0x0ca56, 0x00a57, 0x004d6, 0x086d5, 0x00755,
		0x00749, 0x06e93, 0x00693, 0x0f52b, 0x0052b, 0x00a5b, 0x0b55a, 0x0056a, 0x00b65, 0x0974a,
		0x00b49, 0x11a95, 0x00a95, 0x0052d, 0x0caad, 0x00ab5, 0x005aa, 0x08ba5, 0x00da5, 0x00d4a,
		0x07c95, 0x00c96, 0x0f94e, 0x00556, 0x00ab5, 0x0b5b2, 0x006d2, 0x00ea5, 0x08e4a, 0x0068b,
		0x10c97, 0x004ab, 0x0055b, 0x0cad6, 0x00b6a, 0x00752, 0x09725, 0x00b45, 0x00a8b, 0x0549b,
		0x004ab
	};
	private static final long MILLIS_OF_DAY = 24L * 60 * 60 * 1000;
	/** 1900-01-31 距 1970-01-01 的天数 */
	private static final long BASE_EPOCH_DAY = -25537;
	private static final String[] MONTH_NAMES = { "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊" };
	private static final String[] DIGITS = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };
	private static final String[] TENS = { "初", "十", "廿", "三" };

	private int lunarMonth;
	private int lunarDay;
	private boolean isLeapMonth;

	public UAiCalendarUtil(Calendar calendar) {
		// Adding the zone and DST offsets turns the UTC instant into local wall-clock millis, so
		// the division below counts local days.
		long localMillis = calendar.getTimeInMillis() + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
		// floor, not truncation, keeps instants before 1970 on the right day: -1 ms gives day -1,
		// not 0. Subtracting the base day makes offset 0 on the base date itself.
		long offset = (long) Math.floor((double) localMillis / MILLIS_OF_DAY) - BASE_EPOCH_DAY;
		if (offset < 0) {
			// Dates before the table leave lunarDay at 0 and toString returns an empty string;
			// dates past its end fall out of the loop with the same result.
			return;
		}
		for (int year = 0; year < LUNAR_INFO.length; year++) {
			int info = LUNAR_INFO[year];
			int leap = info >> 13;
			int months = leap == 0 ? 12 : 13;
			for (int i = 0; i < months; i++) {
				int days = ((info >> i) & 1) == 1 ? 30 : 29;
				if (offset < days) {
					isLeapMonth = leap > 0 && i == leap;
					// Month slots after the leap slot shift down by one. With leap 4, i 3 gives
					// month 4, i 4 gives leap month 4, and i 5 gives month 5.
					lunarMonth = (leap > 0 && i >= leap) ? i : i + 1;
					lunarDay = (int) offset + 1;
					return;
				}
				offset -= days;
			}
		}
	}

	/**
	 * date1 与 date2 同一天或在它之后时为 true（只比较年月日）。
	 */
	public static boolean compare(Date date1, Date date2) {
		Calendar c1 = Calendar.getInstance();
		c1.setTime(date1);
		Calendar c2 = Calendar.getInstance();
		c2.setTime(date2);
		// MONTH runs 0 to 11 and DAY_OF_MONTH is at most 31, so the packed numbers sort like the
		// dates: 5 March 2024 becomes 20240205.
		int day1 = c1.get(Calendar.YEAR) * 10000 + c1.get(Calendar.MONTH) * 100 + c1.get(Calendar.DAY_OF_MONTH);
		int day2 = c2.get(Calendar.YEAR) * 10000 + c2.get(Calendar.MONTH) * 100 + c2.get(Calendar.DAY_OF_MONTH);
		return day1 >= day2;
	}

	@Override
	public String toString() {
		if (lunarDay == 0) {
			return "";
		}
		if (lunarDay == 1) {
			return (isLeapMonth ? "闰" : "") + MONTH_NAMES[lunarMonth - 1] + "月";
		}
		if (lunarDay % 10 == 0) {
			// For multiples of ten, 10 is 初十, 20 gives DIGITS[1] plus 十, that is 二十, and 30 gives
			// 三十.
			return lunarDay == 10 ? "初十" : DIGITS[lunarDay / 10 - 1] + "十";
		}
		// Other days take a tens prefix and a unit digit: 15 gives 十五, 21 gives 廿一, and 5 gives
		// 初五.
		return TENS[lunarDay / 10] + DIGITS[lunarDay % 10 - 1];
	}
}
