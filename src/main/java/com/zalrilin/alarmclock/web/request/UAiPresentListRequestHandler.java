/*
 * Builds the paged gift-list request and parses the reply into UAiPresentListResponse. The default
 * page holds 120 entries.
 */
package com.zalrilin.alarmclock.web.request;

import com.zalrilin.alarmclock.web.core.BaseResponse;
import com.zalrilin.alarmclock.web.core.HttpRequestHandler;
import com.zalrilin.alarmclock.web.response.UAiPresentListResponse;

/**
 * 礼品列表
 */
public class UAiPresentListRequestHandler extends HttpRequestHandler {

	private int pageSize = 120;

	private int pageIndex;

	public UAiPresentListRequestHandler(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public UAiPresentListRequestHandler(int pageIndex, int pageSize) {
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
	}

	@Override
	public String getURL() {
		return String.format("%s/api/get-goods-list/?&pageIndex=%s&pageSize=%s", "http://api.example", pageIndex,
				pageSize);
	}

	@Override
	public BaseResponse makeResponse(String responseBody) {
		return new UAiPresentListResponse(responseBody);
	}

	/**
	 * Returns the size the URL will carry, which is 120 unless the two-argument constructor
	 * changed it.
	 */
	public int getPageSize() {
		return this.pageSize;
	}

	@Override
	public String getCacheUrl() {
		// The cache key is fixed, whatever the page index or size.
		return "get-goods-list";
	}
}
