package com.zalrilin.alarmclock.common;

public class UAiCache {
}
