/*
 * Callbacks set on an HttpRequestHandler: start, then success with the parsed response or failure
 * with its cause, then finish, all on the handler's delivery thread.
 */
package com.zalrilin.alarmclock.web.core;

/**
 * Http请求状态监听器
 * 
 * 文件名：HttpRequestListener.java 类说明：
 */
public interface HttpRequestListener {
	
	public void onStartHttpRequest(HttpRequestHandler handler);
	
	public void onFinishHttpRequest(HttpRequestHandler handler);
	
	public void onSuccessHttpRequest(HttpRequestHandler handler, BaseResponse response);
	
	public void onFailureHttpRequest(HttpRequestHandler handler, Throwable throwable);
	
}
