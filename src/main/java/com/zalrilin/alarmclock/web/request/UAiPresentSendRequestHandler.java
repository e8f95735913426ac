/*
 * Builds the give-gift request from member, gift and video IDs and a type string. The reply is
 * parsed, together with the gift ID, into UAiPresentSendResponse.
 */
package com.zalrilin.alarmclock.web.request;

import com.zalrilin.alarmclock.web.core.BaseResponse;
import com.zalrilin.alarmclock.web.core.HttpRequestHandler;
import com.zalrilin.alarmclock.web.response.UAiPresentSendResponse;

/**
 * 送礼请求
 */
public class UAiPresentSendRequestHandler extends HttpRequestHandler {
	private long memberId;
	private long presentId;
	/**
	 * The three-argument constructor leaves this at 0, so that form sends vid=0.
	 */
	private long videoId;
	private String type;

	public UAiPresentSendRequestHandler(long memberId, long presentId, String type) {
		this.memberId = memberId;
		this.presentId = presentId;
		this.type = type;
	}

	public UAiPresentSendRequestHandler(long memberId, long presentId, long videoId, String type) {
		this.memberId = memberId;
		this.presentId = presentId;
		this.videoId = videoId;
		this.type = type;
	}

	@Override
	public String getURL() {
		// All four values are always sent, in the order uid, gid, vid, type.
		return String.format("%s/api/give-goods/?&uid=%s&gid=%s&vid=%s&type=%s", "http://api.example", memberId, presentId,
				videoId, type);
	}

	@Override
	public BaseResponse makeResponse(String responseBody) {
		return new UAiPresentSendResponse(responseBody, presentId);
	}

}
