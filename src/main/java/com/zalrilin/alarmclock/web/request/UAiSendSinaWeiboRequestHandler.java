/*
 * Builds the Sina Weibo upload request from a fixed URL with no query parameters, and parses the
 * reply into UAiSimpleResultResponse.
 */
package com.zalrilin.alarmclock.web.request;

import com.zalrilin.alarmclock.web.base.UAiBaseHttpRequestHandler;
import com.zalrilin.alarmclock.web.core.BaseResponse;
import com.zalrilin.alarmclock.web.response.UAiSimpleResultResponse;

public class UAiSendSinaWeiboRequestHandler extends UAiBaseHttpRequestHandler {

	@Override
	public String getURL() {
		return String.format("%s/api/upload-sina-weibo/", "http://api.example");
	}

	@Override
	public BaseResponse makeResponse(String responseBody) {
		return new UAiSimpleResultResponse(responseBody);
	}
}
