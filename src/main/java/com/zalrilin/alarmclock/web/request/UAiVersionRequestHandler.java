/*
 * Builds the update-check request, which always sends device_type=android and passes the reply to
 * UAiVersionResponse.
 */
package com.zalrilin.alarmclock.web.request;

import com.zalrilin.alarmclock.web.core.BaseResponse;
import com.zalrilin.alarmclock.web.core.HttpRequestHandler;
import com.zalrilin.alarmclock.web.response.UAiVersionResponse;

/**
 * 版本升级
 */
public class UAiVersionRequestHandler extends HttpRequestHandler {
	@Override
	public String getURL() {
		return String.format("%s/api/checkupdate/?device_type=android", "http://api.example");
	}

	@Override
	public BaseResponse makeResponse(String responseBody) {
		return new UAiVersionResponse(responseBody);
	}

}
