/*
 * Builds the paged private-message list request for one user ID and parses the reply into
 * UAiMessageListResponse.
 */
package com.zalrilin.alarmclock.web.request;

import com.zalrilin.alarmclock.web.core.BaseResponse;
import com.zalrilin.alarmclock.web.core.HttpRequestHandler;
import com.zalrilin.alarmclock.web.response.UAiMessageListResponse;

/**
 * 私信列表
 */
public class UAiMessageListHttpRequestHandler extends HttpRequestHandler {
	/**
	 * The defaults are page 1 and size 10. The two-argument constructor replaces only pageIndex,
	 * and the three-argument one replaces both.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	private long userId;

	public UAiMessageListHttpRequestHandler(long userId, int pageIndex) {
		this.userId = userId;
		this.pageIndex = pageIndex;
	}

	public UAiMessageListHttpRequestHandler(long userId, int pageIndex, int pageSize) {
		this.userId = userId;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
	}

	@Override
	public String getURL() {
		// For example, userId 7 and page 3 with the default size give
		// .../get-message-list/?uid=7&pageIndex=3&pageSize=10.
		return String.format("%s/api/get-message-list/?uid=%s&pageIndex=%s&pageSize=%s", "http://api.example",
				userId, pageIndex, pageSize);
	}

	@Override
	public BaseResponse makeResponse(String responseBody) {
		return new UAiMessageListResponse(responseBody);
	}
}
