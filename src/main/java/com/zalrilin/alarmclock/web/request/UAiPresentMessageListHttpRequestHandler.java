/*
 * Builds the paged gift-message request for a member ID and parses the reply into
 * UAiPresentMessageListResponse. It writes into the pageIndex and pageSize fields inherited from
 * UAiBaseHttpRequestHandler.
 */
package com.zalrilin.alarmclock.web.request;

import com.zalrilin.alarmclock.web.base.UAiBaseHttpRequestHandler;
import com.zalrilin.alarmclock.web.core.BaseResponse;
import com.zalrilin.alarmclock.web.response.UAiPresentMessageListResponse;

/**
 * 礼品消息列表
 */
public class UAiPresentMessageListHttpRequestHandler extends UAiBaseHttpRequestHandler {
	/**
	 * Because this is a boxed Long, a null ID is formatted as the text "null" in the uid
	 * parameter.
	 */
	private Long memberId;

	public UAiPresentMessageListHttpRequestHandler(Long memberId, int pageIndex) {
		this.memberId = memberId;
		this.pageIndex = pageIndex;
		// This constructor sets a size of 12 explicitly instead of leaving the inherited value.
		this.pageSize = 12;
	}

	public UAiPresentMessageListHttpRequestHandler(Long memberId, int pageIndex, int pageSize) {
		this.memberId = memberId;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
	}

	@Override
	public String getURL() {
		return String.format("%s/api/get-goods-message/?pageIndex=%s&pageSize=%s&uid=%s", "http://api.example",
				pageIndex, pageSize, memberId);
	}

	@Override
	public BaseResponse makeResponse(String responseBody) {
		return new UAiPresentMessageListResponse(responseBody);
	}

	@Override
	public String getCacheUrl() {
		// The key stays the same for every member and page.
		return "get-goods-message-myself";
	}
}
