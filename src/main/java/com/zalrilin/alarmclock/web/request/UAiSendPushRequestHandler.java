/*
 * Builds the new-user push request from a fixed URL with no parameters and no fields, and parses
 * the reply into UAiSimpleResultResponse.
 */
package com.zalrilin.alarmclock.web.request;

import com.zalrilin.alarmclock.web.core.BaseResponse;
import com.zalrilin.alarmclock.web.core.HttpRequestHandler;
import com.zalrilin.alarmclock.web.response.UAiSimpleResultResponse;

public class UAiSendPushRequestHandler extends HttpRequestHandler{

	@Override
	public String getURL() {
		return String.format("%s/api/new-user-send-push/", "http://api.example");
	}

	@Override
	public BaseResponse makeResponse(String responseBody) {
		return new UAiSimpleResultResponse(responseBody);
	}
}
