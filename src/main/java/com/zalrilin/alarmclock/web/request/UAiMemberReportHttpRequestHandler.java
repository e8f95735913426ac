/*
 * Builds the report-user request for a user ID and parses the reply, together with the videoId
 * field, into UAiAssistantVideoDeleteResponse.
 */
package com.zalrilin.alarmclock.web.request;

import com.zalrilin.alarmclock.application.UAiApplication;
import com.zalrilin.alarmclock.web.base.UAiBaseHttpRequestHandler;
import com.zalrilin.alarmclock.web.core.BaseResponse;
import com.zalrilin.alarmclock.web.response.UAiAssistantVideoDeleteResponse;

/**
 * 会员举报
 */
public class UAiMemberReportHttpRequestHandler extends UAiBaseHttpRequestHandler {
	private long videoId;
	private long userId;

	public UAiMemberReportHttpRequestHandler(long userId) {
		this.userId = userId;
	}

	@Override
	public String getURL() {
		// The device number is fetched from UAiApplication each time the URL is built, not at
		// construction, so it reflects the value current at that moment.
		return String.format("%s/api/report-user/?uid=%s&deviceNumber=%s", "http://api.example", userId,
				UAiApplication.getUAiApplication().getUniqueNumber());
	}

	@Override
	public BaseResponse makeResponse(String responseBody) {
		return new UAiAssistantVideoDeleteResponse(responseBody, videoId);
	}
}
