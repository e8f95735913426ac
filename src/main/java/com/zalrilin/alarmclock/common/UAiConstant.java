package com.zalrilin.alarmclock.common;

public class UAiConstant {
}
