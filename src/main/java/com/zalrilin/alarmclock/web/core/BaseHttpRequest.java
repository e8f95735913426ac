/*
 * Runnable that HttpClient submits to its pool, one instance per request. It reports start to the
 * handler, executes the request on the shared client and context, keeps the client's cookie store
 * in UAiCache, and passes the response to the handler. A failure is reported as failure, and
 * finish is reported last in every case. With a null handler the request still runs, but nothing
 * is reported.
 */
package com.zalrilin.alarmclock.web.core;

import com.zalrilin.alarmclock.common.UAiCache;

import java.net.ConnectException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * Http请求处理类，该类实现了Runnable接口，以便做异步处理
 * 
 * 文件名：BaseHttpRequest.java 类说明：
 */
public class BaseHttpRequest implements Runnable {
	
	private final AbstractHttpClient client;
	
	private final HttpContext context;
	
	private final HttpUriRequest request;
	
	private final HttpRequestHandler requestHandler;
	
	private boolean isNeedRetry;
	
	private int needRetryCount;
	
	public BaseHttpRequest(AbstractHttpClient client, HttpContext context, HttpUriRequest request,
			HttpRequestHandler handler) {
		this.client = client;
		this.context = context;
		this.request = request;
		this.requestHandler = handler;
	}
	
	@Override
	public void run() {
		try {
			if (requestHandler != null) {
				requestHandler.sendRequestStartMessage();
			}
			
			executeRequest();
			
		} catch (Exception e) {
			if (requestHandler != null) {
				requestHandler.sendRequestFailureMessage(e);
			}
		} finally {
			if (requestHandler != null) {
				requestHandler.sendRequestFinishMessage();
			}
		}
		
	}
	
	public boolean isNeedRetry() {
		return isNeedRetry;
	}
	
	public void setNeedRetry(boolean isNeedRetry) {
		this.isNeedRetry = isNeedRetry;
	}
	
	public int getNeedRetryCount() {
		return needRetryCount;
	}
	
	public void setNeedRetryCount(int needRetryCount) {
		this.needRetryCount = needRetryCount;
	}
	
	/**
	 * Any exception from executing or from handling the response is wrapped in a ConnectException
	 * with the original as its cause. run then passes it to sendRequestFailureMessage.
	 */
	private void executeRequest() throws ConnectException {
		int retry = 0;
		try {
			HttpResponse response = client.execute(request, context);
			
			// 保存cookie.
			
			client.getCookieStore().getCookies();
			// Publishes the shared client's cookie store so other code can reach the session
			// cookies.
			UAiCache.mCookieStore = client.getCookieStore();
			if (null != requestHandler) {
				requestHandler.sendResponseMessage(response);
			}
		} catch (Exception e) {
			while (isNeedRetry && needRetryCount > retry++) {
			}
			
			ConnectException ce = new ConnectException();
			ce.initCause(e);
			throw ce;
		}
	}
}
