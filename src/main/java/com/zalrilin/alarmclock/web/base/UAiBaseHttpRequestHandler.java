package com.zalrilin.alarmclock.web.base;

import com.zalrilin.alarmclock.web.core.HttpRequestHandler;

/**
 * 
 * 文件名：UAiBaseHttpRequestHandler.java 类说明：分页请求的基类
 */
public abstract class UAiBaseHttpRequestHandler extends HttpRequestHandler {
	
	/** 页码，从1开始 */
	protected int pageIndex = 1;
	
	/** 每页数量 */
	protected int pageSize = 10;
	
}
