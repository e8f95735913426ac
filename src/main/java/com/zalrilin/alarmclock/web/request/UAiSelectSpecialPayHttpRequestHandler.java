/*
 * Builds the pay request for one item ID and parses the reply, together with that ID and a list
 * position, into UAiSelectSpecialPayResponse.
 */
package com.zalrilin.alarmclock.web.request;

import com.zalrilin.alarmclock.web.core.BaseResponse;
import com.zalrilin.alarmclock.web.core.HttpRequestHandler;
import com.zalrilin.alarmclock.web.response.UAiSelectSpecialPayResponse;

/**
 * 付费请求
 */
public class UAiSelectSpecialPayHttpRequestHandler extends HttpRequestHandler {
	private long specialId;
	/**
	 * The position is never sent to the server; it is only carried through to the response.
	 */
	private int position;

	public UAiSelectSpecialPayHttpRequestHandler(long specialId, int position) {
		this.specialId = specialId;
		this.position = position;
	}

	@Override
	public String getURL() {
		return String.format("%s/api/pay-assistant/?aid=%s", "http://api.example", specialId);
	}

	@Override
	public BaseResponse makeResponse(String responseBody) {
		return new UAiSelectSpecialPayResponse(responseBody, specialId, position);
	}

}
