/*
 * Null-tolerant string helpers: each wraps a String method and returns false or an empty string
 * when it throws, so callers never see a NullPointerException or index error.
 */
package com.zalrilin.alarmclock.util;

/**
 * @DESCRIPTION ｛字符串工具类｝
 */
public class StringUtil
{
    /**
     * Whitespace-only counts as blank, since trim strips it first.
     */
    public static final boolean isBlank(String str)
    {
        return str == null || str.trim().length() == 0;
    }

    public static final boolean isNotBlank(String str)
    {
        return !isBlank(str);
    }

    /**
     * Only the first argument is dereferenced: a null str gives false even when target is also
     * null, while a null target with a non-null str is just unequal.
     */
    public static final boolean equals(String str, String target)
    {
        boolean result = false;
        try
        {
            result = str.equals(target);
        }
        catch (Exception e)
        {
        }
        return result;
    }

    public static final boolean equalsIgnoreCase(String str, String target)
    {
        boolean result = false;
        try
        {
            result = str.equalsIgnoreCase(target);
        }
        catch (Exception e)
        {
        }
        return result;
    }

    /**
     * Out-of-range indexes or a null string give an empty string rather than a partial result;
     * sub(s, 0, 10) on a shorter s is empty.
     */
    public static final String sub(String str, int startIndex, int endIndex)
    {
        String result = "";
        try
        {
            result = str.substring(startIndex, endIndex);
        }
        catch (Exception e)
        {
        }
        return result;
    }

    public static final boolean contains(String str, String target)
    {
        boolean result = false;
        try
        {
            result = str.contains(target);
        }
        catch (Exception e)
        {
        }
        return result;
    }

    public static final boolean startWith(String str, String target)
    {
        boolean result = false;
        try
        {
            result = str.startsWith(target);
        }
        catch (Exception e)
        {
        }
        return result;
    }

}
