/*
 * Builds the paged video-list request and parses the reply, together with the type, into
 * UAiTakeListResponse. The type string picks both the endpoint and the cache key. For type "hot"
 * the list is filtered by categoryId, which is set through the three-argument (type, categoryId,
 * pageIndex) constructor or through setCategoryId before getURL is called.
 */
package com.zalrilin.alarmclock.web.request;

import com.zalrilin.alarmclock.util.StringUtil;
import com.zalrilin.alarmclock.web.core.BaseResponse;
import com.zalrilin.alarmclock.web.core.HttpRequestHandler;
import com.zalrilin.alarmclock.web.response.UAiTakeListResponse;

/**
 * 爱拍列表
 */
public class UAiTakeListHttpRequestHandler extends HttpRequestHandler {
	private String type = "follow";
	private int pageIndex = 1;
	private int pageSize = 10;
	/**
	 * This field is read only when the type is "hot", and it stays 0 unless set.
	 */
	private long categoryId;

	public UAiTakeListHttpRequestHandler(String type, int pageIndex) {
		this.type = type;
		this.pageIndex = pageIndex;
	}

	public UAiTakeListHttpRequestHandler(String type, int pageIndex, int pageSize) {
		this.type = type;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
	}
	
	public UAiTakeListHttpRequestHandler(String type, long categoryId, int pageIndex) {
		this.type = type;
		this.categoryId = categoryId;
		this.pageIndex = pageIndex;
	}
	
	/**
	 * The new value takes effect on the next getURL or getCacheUrl call.
	 */
	public void setCategoryId(long categoryId) {
		this.categoryId = categoryId;
	}

	@Override
	public String getURL() {
		// In the hot branch the type query parameter carries categoryId rather than the type
		// string. For example, category 4 and page 1 give
		// aipai-hot-type-list/?type=4&pageIndex=1&pageSize=10.
		if (StringUtil.equals(type, "hot")) {
			// 热门列表按分类ID查询
			return String.format("%s/api/aipai-hot-type-list/?type=%s&pageIndex=%s&pageSize=%s", "http://api.example", categoryId,
					pageIndex, pageSize);
		} else {
			return String.format("%s/api/aipai-list/?type=%s&pageIndex=%s&pageSize=%s", "http://api.example", type,
					pageIndex, pageSize);
		}
	}

	@Override
	public BaseResponse makeResponse(String responseBody) {
		return new UAiTakeListResponse(responseBody, type);
	}
	
	@Override
	public String getCacheUrl() {
		// This applies the same test as getURL, so the key names the category for "hot" and the
		// type otherwise, and never includes paging.
		return StringUtil.equals(type, "hot") ? String.format("aipai-hot-type-list+type=%s", categoryId) : String.format(
				"aipai-list+type=%s", type);
	}

}
