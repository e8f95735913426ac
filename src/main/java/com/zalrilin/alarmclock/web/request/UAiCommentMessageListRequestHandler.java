/*
 * Requests a page of comment messages, taking pageIndex and pageSize from the inherited fields and
 * parsing the reply as a comment message list.
 */
package com.zalrilin.alarmclock.web.request;

import com.zalrilin.alarmclock.web.base.UAiBaseHttpRequestHandler;
import com.zalrilin.alarmclock.web.core.BaseResponse;
import com.zalrilin.alarmclock.web.response.UAiCommentMessageListResponse;

public class UAiCommentMessageListRequestHandler extends UAiBaseHttpRequestHandler {

	/**
	 * The no-argument form leaves both inherited page fields as they are.
	 */
	public UAiCommentMessageListRequestHandler() {
	}

	public UAiCommentMessageListRequestHandler(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public UAiCommentMessageListRequestHandler(int pageIndex, int pageSize) {
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
	}

	@Override
	public String getURL() {
		// Page 3 with size 15 gives ?pageIndex=3&pageSize=15; no cache key is overridden here.
		return String.format("%s/api/get-review-message/?pageIndex=%s&pageSize=%s", "http://social.alarmclock.example", pageIndex, pageSize);
	}

	@Override
	public BaseResponse makeResponse(String responseBody) {
		return new UAiCommentMessageListResponse(responseBody);
	}

}
