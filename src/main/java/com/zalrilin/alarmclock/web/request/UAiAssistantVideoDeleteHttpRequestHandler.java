/*
 * Deletes or removes a video on the server, choosing the endpoint by comparing a type string with
 * StringUtil.equals, and gives the video id to the response.
 */
package com.zalrilin.alarmclock.web.request;

import com.zalrilin.alarmclock.util.StringUtil;
import com.zalrilin.alarmclock.web.base.UAiBaseHttpRequestHandler;
import com.zalrilin.alarmclock.web.core.BaseResponse;
import com.zalrilin.alarmclock.web.response.UAiAssistantVideoDeleteResponse;

public class UAiAssistantVideoDeleteHttpRequestHandler extends UAiBaseHttpRequestHandler {

	private long videoId;
	private long userId;
	private String type = "assistant_video";

	/**
	 * With this constructor userId stays 0, and the assistant_video and fallback URLs still send
	 * it.
	 */
	public UAiAssistantVideoDeleteHttpRequestHandler(String type, long videoId) {
		this.type = type;
		this.videoId = videoId;
	}

	public UAiAssistantVideoDeleteHttpRequestHandler(String type, long userId, long videoId) {
		this.type = type;
		this.userId = userId;
		this.videoId = videoId;
	}

	@Override
	public String getURL() {
		// assistant_video sends uid and vid, and my_publish_video sends only vid; any other string
		// uses the third endpoint, with vid before uid.
		return StringUtil.equals(type, "assistant_video") ? String.format("%s/api/edit-zalrilin-assistant/?uid=%s&vid=%s", "http://social.alarmclock.example", userId, videoId) :
				StringUtil.equals(type, "my_publish_video") ? String.format("%s/api/delete-video/?vid=%s", "http://social.alarmclock.example", videoId)
						: String.format("%s/api/cancle-video-to-log/?vid=%s&uid=%s", "http://social.alarmclock.example", videoId, userId);
	}

	@Override
	public BaseResponse makeResponse(String responseBody) {
		return new UAiAssistantVideoDeleteResponse(responseBody, videoId);
	}

}
