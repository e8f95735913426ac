/*
 * Builds the paged request that lists Sina Weibo contacts and parses the reply, together with the
 * type, into UAiFriendSinaResponse. The type picks one of two endpoints. getURL and getCacheUrl
 * apply the same test, so the request and its cache key always name the same endpoint.
 */
package com.zalrilin.alarmclock.web.request;

import com.zalrilin.alarmclock.util.StringUtil;
import com.zalrilin.alarmclock.web.core.BaseResponse;
import com.zalrilin.alarmclock.web.core.HttpRequestHandler;
import com.zalrilin.alarmclock.web.response.UAiFriendSinaResponse;

/**
 * 爱拍新浪微博用户查询
 */
public class UAiFriendSinaRequestHandler extends HttpRequestHandler {

	private int pageSize = 10;

	/**
	 * Only the exact string "1" selects the in-friend endpoint, and every other value selects the
	 * not-in-friend one.
	 */
	private String type;
	private int pageIndex;

	public UAiFriendSinaRequestHandler(String type, int pageIndex) {
		this.type = type;
		this.pageIndex = pageIndex;
	}

	public UAiFriendSinaRequestHandler(String keyword, int pageIndex, int pageSize) {
		this.type = keyword;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
	}

	@Override
	public String getURL() {
		if (StringUtil.equals("1", type)) {
			return String.format("%s/api/search-sina-in-zalrilin-friend/?pageIndex=%s&pageSize=%s", "http://api.example",
					pageIndex, pageSize);
		} else {
			return String.format("%s/api/search-sina-not-in-zalrilin-friend/?pageIndex=%s&pageSize=%s",
					"http://api.example", pageIndex, pageSize);
		}
	}

	@Override
	public BaseResponse makeResponse(String responseBody) {
		return new UAiFriendSinaResponse(type, responseBody);
	}
	
	@Override
	public String getCacheUrl() {
		// The key is the endpoint name alone, with no page index or size, so every page of one
		// type yields the same key.
		return StringUtil.equals("1", type) ? "search-sina-in-zalrilin-friend" : "search-sina-not-in-zalrilin-friend";
	}

}
