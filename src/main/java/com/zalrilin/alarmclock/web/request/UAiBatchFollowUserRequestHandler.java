/*
 * Follows several users in one call by putting a caller-built id string into the uid query
 * parameter, and reads back a simple result.
 */
package com.zalrilin.alarmclock.web.request;

import com.zalrilin.alarmclock.web.base.UAiBaseHttpRequestHandler;
import com.zalrilin.alarmclock.web.core.BaseResponse;
import com.zalrilin.alarmclock.web.response.UAiSimpleResultResponse;

public class UAiBatchFollowUserRequestHandler extends UAiBaseHttpRequestHandler {

	private String ids;
	
	public UAiBatchFollowUserRequestHandler(String ids){
		this.ids = ids;
	}
	@Override
	public String getURL() {
		// ids is inserted as given, with no encoding, so the caller must form the list.
		return String.format("%s/api/batch-follow-user/?uid=%s", "http://social.alarmclock.example",ids);
	}

	@Override
	public BaseResponse makeResponse(String responseBody) {
		return new UAiSimpleResultResponse(responseBody);
	}

}
