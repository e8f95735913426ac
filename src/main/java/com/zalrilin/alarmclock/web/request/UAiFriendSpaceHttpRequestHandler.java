/*
 * Builds the paged request for one user's space listing from a user ID and a listing type. The
 * reply is parsed, together with that type, into UAiFriendSpaceResponse.
 */
package com.zalrilin.alarmclock.web.request;

import com.zalrilin.alarmclock.web.core.BaseResponse;
import com.zalrilin.alarmclock.web.core.HttpRequestHandler;
import com.zalrilin.alarmclock.web.response.UAiFriendSpaceResponse;

/**
 * 获得某个用户的个人空间信息
 */
public class UAiFriendSpaceHttpRequestHandler extends HttpRequestHandler {
	/**
	 * Both constructors overwrite the type and page defaults, but only the four-argument
	 * constructor replaces the size of 12.
	 */
	private String type = "like";
	private int pageIndex = 1;
	private int pageSize = 12;
	private long userId; // 爱拍用户ID

	public UAiFriendSpaceHttpRequestHandler(String type, long userId, int pageIndex) {
		this.type = type;
		this.userId = userId;
		this.pageIndex = pageIndex;
	}

	public UAiFriendSpaceHttpRequestHandler(String type, long userId, int pageIndex, int pageSize) {
		this.type = type;
		this.userId = userId;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
	}

	@Override
	public String getURL() {
		// For example, userId 42, type "like" and page 2 with the default size give
		// .../api/user-space/?id=42&type=like&pageIndex=2&pageSize=12&versionCode=2.2.
		return String.format("%s/api/user-space/?id=%s&type=%s&pageIndex=%s&pageSize=%s&versionCode=2.2", "http://api.example", userId, type,
				pageIndex, pageSize);
	}

	@Override
	public BaseResponse makeResponse(String responseBody) {
		return new UAiFriendSpaceResponse(responseBody, type);
	}

	@Override
	public String getCacheUrl() {
		// The key depends only on the user and the type, so all pages of one listing share it.
		return String.format("user-space-id=%s-type=%s", userId, type);
	}

}
