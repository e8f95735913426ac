/*
 * Builds the request that searches users by keyword and parses the reply into
 * UAiFriendSearchResponse. When the keyword is blank it asks for a ranking list instead. getURL
 * reads the keyword and paging fields each time it is called, so the two constructors fully decide
 * the request.
 */
package com.zalrilin.alarmclock.web.request;

import android.net.Uri;

import com.zalrilin.alarmclock.util.StringUtil;
import com.zalrilin.alarmclock.web.core.BaseResponse;
import com.zalrilin.alarmclock.web.core.HttpRequestHandler;
import com.zalrilin.alarmclock.web.response.UAiFriendSearchResponse;

/**
 * 爱拍用户搜索
 */
public class UAiFriendSearchRequestHandler extends HttpRequestHandler {
	/**
	 * The two-argument constructor keeps this size of 10; the three-argument constructor replaces
	 * it.
	 */
	private int pageSize = 10;
	
	private String keyword;
	private int pageIndex;
	
	public UAiFriendSearchRequestHandler(String keyword, int pageIndex) {
		this.keyword = keyword;
		this.pageIndex = pageIndex;
	}
	
	public UAiFriendSearchRequestHandler(String keyword, int pageIndex, int pageSize) {
		this.keyword = keyword;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
	}

	@Override
	public String getURL() {
		// The keyword goes through Uri.encode so that spaces or ampersands in it stay inside the
		// parameter. Any keyword that StringUtil.isNotBlank rejects takes the rank branch, which
		// sends rankType=1 as written.
		if (StringUtil.isNotBlank(keyword)) {
			return String.format("%s/api/search-users/?keyword=%s&pageIndex=%s&pageSize=%s", "http://api.example",
					Uri.encode(keyword), pageIndex, pageSize);
		} else {
			// 无关键字时返回排行榜
			return String.format("%s/api/rank/?rankType=1&pageIndex=%s&pageSize=%s", "http://api.example", pageIndex,
					pageSize);
		}
	}

	@Override
	public BaseResponse makeResponse(String responseBody) {
		return new UAiFriendSearchResponse(responseBody);
	}
}
