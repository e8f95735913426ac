/*
 * Builds the account-login request from a fixed URL with no query parameters and hands the reply
 * body to UAiLoginResponse.
 */
package com.zalrilin.alarmclock.web.request;

import com.zalrilin.alarmclock.web.base.UAiBaseHttpRequestHandler;
import com.zalrilin.alarmclock.web.core.BaseResponse;
import com.zalrilin.alarmclock.web.response.UAiLoginResponse;

/**
 * 登录接口
 */
public class UAiLoginRequestHandler extends UAiBaseHttpRequestHandler {

	@Override
	public String getURL() {
		return String.format("%s/api/account-login/", "http://api.example");
	}

	@Override
	public BaseResponse makeResponse(String response) {
		return new UAiLoginResponse(response);
	}

}
