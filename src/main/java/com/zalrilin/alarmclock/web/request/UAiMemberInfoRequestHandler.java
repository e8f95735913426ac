/*
 * Builds the request that changes user information, using a URL with no parameters. The colName
 * given at construction goes to UAiMemberInfoResponse along with the reply body.
 */
package com.zalrilin.alarmclock.web.request;

import com.zalrilin.alarmclock.web.base.UAiBaseHttpRequestHandler;
import com.zalrilin.alarmclock.web.core.BaseResponse;
import com.zalrilin.alarmclock.web.response.UAiMemberInfoResponse;

/**
 * 修改用户信息
 */
public class UAiMemberInfoRequestHandler extends UAiBaseHttpRequestHandler {
	/**
	 * This value is read only by makeResponse and never appears in the URL.
	 */
	private String colName;

	public UAiMemberInfoRequestHandler(String colName) {
		this.colName = colName;
	}

	@Override
	public String getURL() {
		return String.format("%s/api/modify-user-info/", "http://api.example");
	}

	@Override
	public BaseResponse makeResponse(String response) {
		return new UAiMemberInfoResponse(colName, response);
	}
}
