/*
 * Targets the feedback endpoint with no query string and parses the reply as a feedback response.
 */
package com.zalrilin.alarmclock.web.request;

import com.zalrilin.alarmclock.web.base.UAiBaseHttpRequestHandler;
import com.zalrilin.alarmclock.web.core.BaseResponse;
import com.zalrilin.alarmclock.web.response.UAiFeedbackResponse;

public class UAiFeedbackRequestHandler extends UAiBaseHttpRequestHandler {

	@Override
	public String getURL() {
		return String.format("%s/api/feedback/", "http://social.alarmclock.example");
	}

	@Override
	public BaseResponse makeResponse(String data) {
		// data is the raw body, passed on unchanged.
		return new UAiFeedbackResponse(data);
	}

}
