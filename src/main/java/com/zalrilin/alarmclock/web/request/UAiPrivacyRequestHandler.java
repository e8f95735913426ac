/*
 * Builds the request that sets one privacy option. The type and value are written into the query
 * and also handed, with the reply body, to UAiPrivacyResponse.
 */
package com.zalrilin.alarmclock.web.request;

import com.zalrilin.alarmclock.web.base.UAiBaseHttpRequestHandler;
import com.zalrilin.alarmclock.web.core.BaseResponse;
import com.zalrilin.alarmclock.web.response.UAiPrivacyResponse;

/**
 * 设置隐私信息
 */
public class UAiPrivacyRequestHandler extends UAiBaseHttpRequestHandler {
	private String type;
	private String value;

	public UAiPrivacyRequestHandler(String type, String value) {
		this.type = type;
		this.value = value;
	}

	@Override
	public String getURL() {
		// For example, type a and value b give .../modify-user-set/?type=a&value=b.
		return String.format("%s/api/modify-user-set/?type=%s&value=%s", "http://api.example", type, value);
	}

	@Override
	public BaseResponse makeResponse(String responseBody) {
		return new UAiPrivacyResponse(responseBody, type, value);
	}
}
