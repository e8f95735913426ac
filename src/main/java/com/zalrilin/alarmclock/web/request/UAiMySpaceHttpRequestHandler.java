/*
 * Builds the paged request for the signed-in user's own space, filtered by a listing type. The
 * reply is parsed, together with that type, into UAiMySpaceResponse. The type also forms the cache
 * key, so each type gets its own key.
 */
package com.zalrilin.alarmclock.web.request;

import com.zalrilin.alarmclock.web.core.BaseResponse;
import com.zalrilin.alarmclock.web.core.HttpRequestHandler;
import com.zalrilin.alarmclock.web.response.UAiMySpaceResponse;

/**
 * 获得当前登陆用户的个人空间信息
 */
public class UAiMySpaceHttpRequestHandler extends HttpRequestHandler {
	private String type = "assistant";
	private int pageIndex = 1;
	/**
	 * The size stays 12 unless the three-argument constructor supplies another.
	 */
	private int pageSize = 12;

	public UAiMySpaceHttpRequestHandler(String type, int pageIndex) {
		this.type = type;
		this.pageIndex = pageIndex;
	}

	public UAiMySpaceHttpRequestHandler(String type, int pageIndex, int pageSize) {
		this.type = type;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
	}

	@Override
	public String getURL() {
		return String.format("%s/api/user-center/?type=%s&pageIndex=%s&pageSize=%s", "http://api.example", type,
				pageIndex, pageSize);
	}

	@Override
	public BaseResponse makeResponse(String responseBody) {
		return new UAiMySpaceResponse(responseBody, type);
	}

	@Override
	public String getCacheUrl() {
		// The key leaves out the page index and size, so every page of one type produces the same
		// string.
		return String.format("user-center+type=%s", type);
	}
}
