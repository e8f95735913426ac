package com.zalrilin.alarmclock.pojo;

public class SystemMessage {
}
