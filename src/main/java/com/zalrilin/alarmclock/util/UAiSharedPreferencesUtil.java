package com.zalrilin.alarmclock.util;

public class UAiSharedPreferencesUtil {
}
