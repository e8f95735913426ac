/*
 * Builds the account-logout request from a fixed URL with no query parameters and passes the reply
 * body to UAiLogoutResponse for parsing.
 */
package com.zalrilin.alarmclock.web.request;

import com.zalrilin.alarmclock.web.base.UAiBaseHttpRequestHandler;
import com.zalrilin.alarmclock.web.core.BaseResponse;
import com.zalrilin.alarmclock.web.response.UAiLogoutResponse;

/**
 * 注销接口
 */
public class UAiLogoutRequestHandler extends UAiBaseHttpRequestHandler {

	@Override
	public String getURL() {
		return String.format("%s/api/account-logout/", "http://api.example");
	}

	@Override
	public BaseResponse makeResponse(String response) {
		return new UAiLogoutResponse(response);
	}

}
