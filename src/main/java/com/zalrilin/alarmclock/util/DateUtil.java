/*
 * Parses and formats dates for display and compares times by calendar year, month, week and day in
 * the default locale and time zone. The four pattern fields are shared static SimpleDateFormat
 * instances reused by every call. The parse helpers fall back to the current time on blank or bad
 * input. The relative-time helpers turn an elapsed span into short Chinese labels by stepping
 * through minutes, hours and days.
 */
package com.zalrilin.alarmclock.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * @DESCRIPTION ｛日期时间工具类｝
 */
public class DateUtil
{
    /**
     * Weekday characters, index 0 for Sunday through 6 for Saturday, one below Calendar's
     * DAY_OF_WEEK values.
     */
    public static final String[] weeks = new String[]
    { "日", "一", "二", "三", "四", "五", "六" };
    private static SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat mSimpleDateFormatMD = new SimpleDateFormat("MM-dd");
    /**
     * Pattern for both single-argument format overloads, which the receiver uses for log and
     * notification times.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
    private static SimpleDateFormat mSimpleDateFormatFull = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Accepts yyyy-MM-dd; a blank or unparseable string yields the current moment, so callers
     * cannot tell a failure from now.
     */
    public static Date parseDate(String dateString)
    {
        if (StringUtil.isBlank(dateString))
        {
            return new Date();
        }
        Date date = null;
        try
        {
            date = mSimpleDateFormat.parse(dateString);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            date = new Date();
        }
        return date;
    }

    /**
     * Same fallback as parseDate, for the full yyyy-MM-dd HH:mm:ss pattern.
     */
    public static Date parseFullDate(String dateString)
    {
        if (StringUtil.isBlank(dateString))
        {
            return new Date();
        }
        Date date = null;
        try
        {
            date = mSimpleDateFormatFull.parse(dateString);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            date = new Date();
        }
        return date;
    }

    public static String format(long datetime)
    {
        return sdf.format(new Date(datetime));
    }

    public static String format(Date date)
    {
        return sdf.format(date);
    }

    /**
     * 格式化时间
     *
     * @param dateTime
     * @param format
     * @return
     */
    public static String format(long dateTime, String format)
    {
        // A null or invalid pattern throws inside the try and falls back to a fixed dot-separated
        // pattern; each call builds its own formatter.
        try
        {
            return new SimpleDateFormat(format).format(new Date(dateTime));
        }
        catch (Exception e)
        {
            return new SimpleDateFormat("yyyy.MM.dd HH:mm").format(new Date(dateTime));
        }
    }

    /**
     * 判断日期与当前日期的天数差
     *
     * @param dateTime
     * @return
     */
    public static String getBetweenDays(long dateTime)
    {
        try
        {
            long nowTime = System.currentTimeMillis();
            Calendar calendar = Calendar.getInstance();
            // Midnight today is found by zeroing hour, minute and second of the current time, and
            // a time within the 24 hours after it counts as today.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            long todayTime = calendar.getTimeInMillis();
            // 同一天显示今天
            if (dateTime > todayTime && dateTime < todayTime + ONE_DAY_TIME)
            {
                return "今天";
            }

            // Whole days back from today's midnight: a time 10 hours before it gives 0, yesterday,
            // and 30 hours before gives 1, the day before. Six or more days back, or any day after
            // today (a negative count), falls through to MM-dd.
            int nDays = (int) ((todayTime - dateTime) / (1000 * 60 * 60 * 24));
            switch (nDays)
            {
                case 0:
                    return "昨天";
                case 1:
                    return "前天";
                case 2:
                    return "三天前";
                case 3:
                    return "四天前";
                case 4:
                    return "五天前";
                case 5:
                    return "六天前";
            }
            return mSimpleDateFormatMD.format(new Date(dateTime));
        }
        catch (Exception e)
        {
            // Any exception falls back to the dot-separated date and time.
            return new SimpleDateFormat("yyyy.MM.dd HH:mm").format(new Date(dateTime));
        }
    }

    private static final long ONE_MINUTE_TIME = 60 * 1000L;
    private static final long ONE_Hour_TIME = 60 * 60 * 1000L;
    private static final long ONE_DAY_TIME = 24 * 60 * 60 * 1000L;

    /**
     * 显示相对时间，如刚刚，1分钟前，1小时前，1天前，30天以上显示yyyy-MM-dd
     *
     * @param dateString
     * @return
     */
    public static String getDisplayTime(String dateString)
    {
        if (StringUtil.isBlank(dateString))
        {
            return "";
        }
        String temp = "";
        try
        {
            Date date = mSimpleDateFormatFull.parse(dateString);
            long nowTime = System.currentTimeMillis();
            // Elapsed minutes truncate toward zero, and a future time gives a negative count and
            // so shows 刚刚. For 90 minutes the count is not under 60, hours is 1 and the label is
            // 1小时前; 50 hours gives 2天前.
            int minutes = (int) ((nowTime - date.getTime()) / (1000 * 60));
            if (minutes < 5)
            {
                temp = "刚刚";
            }
            else if (minutes < 60)
            {
                temp = minutes + "分钟前";
            }
            else
            {
                int hours = minutes / 60;
                if (hours < 24)
                {
                    temp = hours + "小时前";
                }
                else
                {
                    int days = hours / 24;
                    if (days < 30)
                    {
                        temp = days + "天前";
                    }
                    else
                    {
                        // From 30 days on, the first ten characters of the input are shown, which
                        // is its yyyy-MM-dd part.
                        temp = StringUtil.sub(dateString, 0, 10);
                    }
                }
            }
        }
        catch (ParseException e)
        {
            // A parse failure leaves temp empty, so bad input shows nothing.
            e.printStackTrace();
        }
        return temp;
    }

    /**
     * 显示相对时间，如刚刚，1分钟前，1小时前，1天前，一周前，两周前，三周前，更早显示MM-dd（同一年）或yyyy-MM-dd
     *
     * @param dateString
     * @return
     */
    public static String getDisplayTimeForDynamic(String dateString)
    {
        if (StringUtil.isBlank(dateString))
        {
            return "";
        }
        String temp = "";
        try
        {
            Date date = mSimpleDateFormatFull.parse(dateString);
            long nowTime = System.currentTimeMillis();
            int minutes = (int) ((nowTime - date.getTime()) / (1000 * 60));
            if (minutes < 5)
            {
                // 5分钟内
                temp = "刚刚";
            }
            else if (minutes < 60)
            {
                // 一小时内
                temp = minutes + "分钟前";
            }
            else
            {
                int hours = minutes / 60;
                if (hours < 24)
                {
                    // 一天内
                    temp = hours + "小时前";
                }
                else
                {
                    int days = hours / 24;
                    // Past a day the span is bucketed by weeks: 10 days falls in 7 to 13 and shows
                    // 一周前. From 28 days on the date itself is shown, without the year when it is
                    // the current year.
                    if (days < 7)
                    {
                        temp = days + "天前";
                    }
                    else if (days < 14)
                    {
                        temp = "一周前";
                    }
                    else if (days < 21)
                    {
                        temp = "两周前";
                    }
                    else if (days < 28)
                    {
                        temp = "三周前";
                    }
                    else
                    {
                        boolean isSameYear = isSameYear(date.getTime(), System.currentTimeMillis());
                        if (isSameYear)
                        {
                            temp = mSimpleDateFormatMD.format(date);
                        }
                        else
                        {
                            temp = mSimpleDateFormat.format(date);
                        }
                    }
                }
            }

        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return temp;
    }

    /**
     * 是否同一年
     *
     * @param time1
     * @param time2
     * @return
     */
    public static boolean isSameYear(long time1, long time2)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time1);
        int year1 = calendar.get(Calendar.YEAR);
        calendar.setTimeInMillis(time2);
        int year2 = calendar.get(Calendar.YEAR);
        return year1 == year2;
    }

    /**
     * 是否同一天
     *
     * @param seconds1
     * @param seconds2
     * @return
     */
    public static boolean isSameDay(long seconds1, long seconds2)
    {
        // The arguments are epoch milliseconds; both are rendered as yyyy-MM-dd with the shared
        // formatter and compared as strings, so the day boundary is local midnight, and the second
        // goes through format(Object), which accepts a Long.
        return StringUtil.equals(mSimpleDateFormat.format(new Date(seconds1)), mSimpleDateFormat.format(seconds2));
    }

    /**
     * 是否当天
     *
     * @param seconds
     * @return
     */
    public static boolean isSameCurrentDay(long seconds)
    {
        return isSameDay(seconds, System.currentTimeMillis());
    }

    /**
     * 是否同一周
     *
     * @param seconds1
     * @param seconds2
     * @return
     */
    public static boolean isSameWeek(long seconds1, long seconds2)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(seconds1);
        // Weeks run Monday through Sunday here: the first time is moved to 23:59:59 of its day,
        // and the week ends at the Sunday on or after it and starts at the Sunday before.
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        int firstDay = calendar.get(Calendar.DAY_OF_WEEK);
        long nextWeek = 0L;
        long thisWeek = 0L;
        // 周日
        if (firstDay == Calendar.SUNDAY)
        {
            nextWeek = calendar.getTimeInMillis();
            calendar.add(Calendar.DAY_OF_WEEK, -7);
            thisWeek = calendar.getTimeInMillis();
        }
        else
        {
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            calendar.add(Calendar.DAY_OF_WEEK, 6);
            nextWeek = calendar.getTimeInMillis();
            calendar.add(Calendar.DAY_OF_WEEK, -7);
            thisWeek = calendar.getTimeInMillis();
        }
        // Both times must fall after the previous Sunday's 23:59:59 and no later than this
        // Sunday's; for a Wednesday first time, the calendar goes to that week's Monday, forward 6
        // days to Sunday, then back 7 for the lower bound.
        return seconds1 > thisWeek && seconds1 <= nextWeek && seconds2 > thisWeek && seconds2 <= nextWeek;
    }

    /**
     * 判断是否同一个月份
     *
     * @param seconds1
     * @param seconds2
     * @return
     */
    public static boolean isSameYearAndMonth(long seconds1, long seconds2)
    {
        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(seconds1);

        int y1 = calendar.get(Calendar.YEAR);
        int m1 = calendar.get(Calendar.MONTH);

        calendar.setTimeInMillis(seconds2);

        int y2 = calendar.get(Calendar.YEAR);
        int m2 = calendar.get(Calendar.MONTH);

        return y1 == y2 && m1 == m2;
    }

    /**
     * 获取最大日期
     *
     * @param year
     * @param month
     * @return
     */
    public static int getMaxDayByMonth(int year, int month)
    {
        // month is 1-based, 1 to 12, and any other value returns 0. February follows the Gregorian
        // rule: a year divisible by 100 but not 400 gets 28, one divisible by 400 gets 29.
        switch (month)
        {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                return 31;
            case 2:
                if (year % 4 == 0 && (year % 100 != 0 || year % 400 == 0))
                {
                    return 29;
                }
                else
                {
                    return 28;
                }
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
        }
        return 0;
    }

    /**
     * 格式化显示日期
     *
     * @param year
     * @param month
     * @param day
     * @return
     */
    public static String format(int year, int month, int day)
    {
        // Month and day under 10 get a leading zero, so month 3 and day 7 print as 03 and 07; the
        // year is printed as is.
        return String.format("%s-%s-%s", year, month < 10 ? ("0" + month) : month, day < 10 ? ("0" + day) : day);
    }

    /**
     * 格式化显示时间
     *
     * @param temp
     * @return
     */
    public static String formatTime(int temp)
    {
        // Pads a single digit to two for clock display, so 5 becomes 05 and 12 stays 12.
        return temp < 10 ? ("0" + temp) : ("" + temp);
    }

}
