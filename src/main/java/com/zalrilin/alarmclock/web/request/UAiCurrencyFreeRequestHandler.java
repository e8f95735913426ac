/*
 * Calls a fixed endpoint with no parameters and parses the reply as a free currency response.
 */
package com.zalrilin.alarmclock.web.request;

import com.zalrilin.alarmclock.web.base.UAiBaseHttpRequestHandler;
import com.zalrilin.alarmclock.web.core.BaseResponse;
import com.zalrilin.alarmclock.web.response.UAiCurrencyFreeResponse;

public class UAiCurrencyFreeRequestHandler extends UAiBaseHttpRequestHandler {

	@Override
	public String getURL() {
		// The format has one placeholder, filled only by the host.
		return String.format("%s/api/login-get-free200", "http://social.alarmclock.example");
	}

	@Override
	public BaseResponse makeResponse(String responseBody) {
		return new UAiCurrencyFreeResponse(responseBody);
	}

}
