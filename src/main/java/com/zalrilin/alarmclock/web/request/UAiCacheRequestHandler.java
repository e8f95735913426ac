/*
 * Fetches a configuration document using fixed device and config type parameters, and supplies a
 * fixed cache key for it.
 */
package com.zalrilin.alarmclock.web.request;

import com.zalrilin.alarmclock.web.base.UAiBaseHttpRequestHandler;
import com.zalrilin.alarmclock.web.core.BaseResponse;
import com.zalrilin.alarmclock.web.response.UAiCacheResponse;

public class UAiCacheRequestHandler extends UAiBaseHttpRequestHandler {

	@Override
	public String getURL() {
		return String.format("%s/api/get-config/?device_type=2&config_type=1", "http://social.alarmclock.example");
	}

	@Override
	public BaseResponse makeResponse(String responseBody) {
		return new UAiCacheResponse(responseBody);
	}

	@Override
	public String getCacheUrl() {
		// The key mirrors the query string, so it is the same on every call.
		return "get-config-device_type=2-config_type=1";
	}

}
