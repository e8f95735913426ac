/*
 * Shared HTTP settings: connection limit, timeout in milliseconds and text encoding.
 */
package com.zalrilin.alarmclock.web.core;

/**
 * 常量类
 * 
 * 文件名：HttpCostant.java 类说明：
 */
public class HttpCostant {
	
	public static final int MAX_CONNECTIONS = 5;
	
	public static final int CONNECT_TIMEOUT = 30 * 1000;
	
	public static final String ENCODING = "UTF-8";
	
}
