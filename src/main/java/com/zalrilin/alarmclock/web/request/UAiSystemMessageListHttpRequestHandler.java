/*
 * Builds the paged system-message list request and parses the reply into
 * UAiSystemMessageListResponse. Paging uses the pageIndex and pageSize fields inherited from
 * UAiBaseHttpRequestHandler.
 */
package com.zalrilin.alarmclock.web.request;

import com.zalrilin.alarmclock.web.base.UAiBaseHttpRequestHandler;
import com.zalrilin.alarmclock.web.core.BaseResponse;
import com.zalrilin.alarmclock.web.response.UAiSystemMessageListResponse;

/**
 * 系统消息列表
 */
public class UAiSystemMessageListHttpRequestHandler extends UAiBaseHttpRequestHandler {

	/**
	 * This constructor leaves both paging values at whatever the base class set.
	 */
	public UAiSystemMessageListHttpRequestHandler() {
	}

	public UAiSystemMessageListHttpRequestHandler(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public UAiSystemMessageListHttpRequestHandler(int pageIndex, int pageSize) {
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
	}

	@Override
	public String getURL() {
		return String.format("%s/api/get-system-message/?pageIndex=%s&pageSize=%s", "http://api.example",
				pageIndex, pageSize);
	}

	@Override
	public BaseResponse makeResponse(String responseBody) {
		return new UAiSystemMessageListResponse(responseBody);
	}
}
