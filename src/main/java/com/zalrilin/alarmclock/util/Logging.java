/*
 * Sends debug and info messages to android.util.Log only when UAiApplication reports debug mode;
 * the one-argument debug uses the tag uai. Each call reads the application instance, so it must
 * exist before any logging.
 */
package com.zalrilin.alarmclock.util;

import android.util.Log;

import com.zalrilin.alarmclock.application.UAiApplication;

/**
 * the class to Logging the message according to the env
 */
public class Logging
{
    public static void debug(String message)
    {
        if (UAiApplication.getUAiApplication().isDebug())
        {
            Log.d("uai", message);
        }
    }

    public static void debug(String tag, String message)
    {
        if (UAiApplication.getUAiApplication().isDebug())
        {
            Log.d(tag, message);
        }
    }

    public static void info(String tag, String message)
    {
        if (UAiApplication.getUAiApplication().isDebug())
        {
            Log.i(tag, message);
        }
    }

}
