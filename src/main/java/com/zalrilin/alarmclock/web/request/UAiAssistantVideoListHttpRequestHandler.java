/*
 * Fetches one page of the videos tied to a user id, sending id, page index and page size in the
 * query, and parses the reply as a video list response.
 */
package com.zalrilin.alarmclock.web.request;

import com.zalrilin.alarmclock.web.base.UAiBaseHttpRequestHandler;
import com.zalrilin.alarmclock.web.core.BaseResponse;
import com.zalrilin.alarmclock.web.response.UAiAssistantVideoListResponse;

public class UAiAssistantVideoListHttpRequestHandler extends UAiBaseHttpRequestHandler {

	private long userId;

	/**
	 * The two-argument form leaves the inherited pageSize unchanged.
	 */
	public UAiAssistantVideoListHttpRequestHandler(long userId, int pageIndex) {
		this.userId = userId;
		this.pageIndex = pageIndex;
	}

	public UAiAssistantVideoListHttpRequestHandler(long userId, int pageIndex, int pageSize) {
		this.userId = userId;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
	}

	@Override
	public String getURL() {
		// For user 5, page 1 and size 20 this gives ?id=5&pageIndex=1&pageSize=20.
		return String.format("%s/api/get-assistant-video-list/?id=%s&pageIndex=%s&pageSize=%s", "http://social.alarmclock.example", userId, pageIndex, pageSize);
	}

	@Override
	public BaseResponse makeResponse(String responseBody) {
		return new UAiAssistantVideoListResponse(responseBody);
	}

}
