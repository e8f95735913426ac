package com.zalrilin.alarmclock.web.core;

/**
 * Http请求返回结果的基类
 * 
 * 文件名：BaseResponse.java 类说明：
 */
public abstract class BaseResponse {
	
	/**
	 * Set by subclasses when the body could not be parsed.
	 */
	protected boolean isParseError;
	
}
