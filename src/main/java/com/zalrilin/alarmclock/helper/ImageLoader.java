package com.zalrilin.alarmclock.helper;

public class ImageLoader {
}
