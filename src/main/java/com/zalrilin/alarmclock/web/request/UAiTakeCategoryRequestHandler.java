/*
 * Builds the request for the hot-video category list and parses the reply into
 * UAiTakeCategoryResponse. The URL takes no parameters, and the fixed cache key is the endpoint
 * name, so a single key covers the whole list.
 */
package com.zalrilin.alarmclock.web.request;

import com.zalrilin.alarmclock.web.base.UAiBaseHttpRequestHandler;
import com.zalrilin.alarmclock.web.core.BaseResponse;
import com.zalrilin.alarmclock.web.response.UAiTakeCategoryResponse;

/**
 * 爱拍分类
 */
public class UAiTakeCategoryRequestHandler extends UAiBaseHttpRequestHandler {

	@Override
	public String getURL() {
		return String.format("%s/api/get-hot-video-type-list", "http://api.example");
	}

	@Override
	public BaseResponse makeResponse(String responseBody) {
		return new UAiTakeCategoryResponse(responseBody);
	}
	
	@Override
	public String getCacheUrl() {
		return "get-hot-video-type-list";
	}

}
