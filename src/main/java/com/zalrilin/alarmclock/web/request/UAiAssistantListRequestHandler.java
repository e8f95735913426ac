/*
 * Requests one page of a ranked assistant list, with rank type, page index and page size in the
 * query, and passes the rank type to the response so it can tell lists apart.
 */
package com.zalrilin.alarmclock.web.request;

import com.zalrilin.alarmclock.web.base.UAiBaseHttpRequestHandler;
import com.zalrilin.alarmclock.web.core.BaseResponse;
import com.zalrilin.alarmclock.web.response.UAiAssistantListResponse;

public class UAiAssistantListRequestHandler extends UAiBaseHttpRequestHandler {

	private int rankType;

	/**
	 * This form does not set pageSize, so the inherited field keeps its current value.
	 */
	public UAiAssistantListRequestHandler(int rankType, int pageIndex) {
		this.rankType = rankType;
		this.pageIndex = pageIndex;
	}

	public UAiAssistantListRequestHandler(int type, int pageIndex, int pageSize) {
		this.rankType = type;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;

	}

	@Override
	public String getURL() {

		return String.format("%s/api/rank/?rankType=%s&pageIndex=%s&pageSize=%s", "http://social.alarmclock.example", rankType, pageIndex, pageSize);
	}

	@Override
	public BaseResponse makeResponse(String responseBody) {
		return new UAiAssistantListResponse(responseBody, rankType);
	}

	@Override
	public String getCacheUrl() {
		// The key holds only the rank type, so all pages of one ranking share it.
		return String.format("rank-rankType=%s", rankType);
	}

}
