/*
 * Builds the paged message-group list request and parses the reply into
 * UAiPrivateMessageListResponse. It holds no fields of its own; the page index and size are
 * inherited from UAiBaseHttpRequestHandler.
 */
package com.zalrilin.alarmclock.web.request;

import com.zalrilin.alarmclock.web.base.UAiBaseHttpRequestHandler;
import com.zalrilin.alarmclock.web.core.BaseResponse;
import com.zalrilin.alarmclock.web.response.UAiPrivateMessageListResponse;

/**
 * 私信列表
 */
public class UAiPrivateMessageListHttpRequestHandler extends UAiBaseHttpRequestHandler {

	/**
	 * This constructor leaves both paging values as the base class set them.
	 */
	public UAiPrivateMessageListHttpRequestHandler() {
	}

	public UAiPrivateMessageListHttpRequestHandler(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	/**
	 * This constructor sets both inherited paging values, so the URL shows exactly these two
	 * numbers.
	 */
	public UAiPrivateMessageListHttpRequestHandler(int pageIndex, int pageSize) {
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
	}

	@Override
	public String getURL() {
		return String.format("%s/api/get-message-group-list/?pageIndex=%s&pageSize=%s", "http://api.example",
				pageIndex, pageSize);
	}

	@Override
	public BaseResponse makeResponse(String responseBody) {
		return new UAiPrivateMessageListResponse(responseBody);
	}
}
