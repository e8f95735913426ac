/*
 * Parses numbers through commons-lang3 NumberUtils, returning the caller's default instead of
 * throwing, and formats amounts as whole numbers.
 */
package com.zalrilin.alarmclock.util;

import java.text.DecimalFormat;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * @DESCRIPTION ｛数字转换工具类｝
 */
public class NumberUtil
{
    /**
     * A null string makes NumberUtils return null, whose unboxing throws and is caught like a
     * NumberFormatException, so the default comes back.
     */
    public static int createInteger(String str, int defaultValue)
    {
        try
        {
            defaultValue = NumberUtils.createInteger(str);
        }
        catch (Exception e)
        {
        }
        return defaultValue;
    }

    public static long createLong(String str, long defaultValue)
    {
        try
        {
            defaultValue = NumberUtils.createLong(str);
        }
        catch (Exception e)
        {
        }
        return defaultValue;
    }

    public static float createFloat(String str, float defaultValue)
    {
        try
        {
            defaultValue = NumberUtils.createFloat(str);
        }
        catch (Exception e)
        {
        }
        return defaultValue;
    }

    private static final DecimalFormat df = new DecimalFormat("#");

    /**
     * 格式化显示金额
     * 
     * @param m
     * @return
     */
    public static String formatMoney(float m)
    {
        // Zero returns 0 directly; other values are rounded by the # pattern to a whole number
        // with no decimals or grouping.
        return m == 0 ? "0" : df.format(m);
    }
}
