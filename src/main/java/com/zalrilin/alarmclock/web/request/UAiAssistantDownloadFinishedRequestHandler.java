/*
 * Sends the id of an assistant whose package download has finished to the download-package
 * endpoint, and wraps the reply in a matching response.
 */
package com.zalrilin.alarmclock.web.request;

import com.zalrilin.alarmclock.web.base.UAiBaseHttpRequestHandler;
import com.zalrilin.alarmclock.web.core.BaseResponse;
import com.zalrilin.alarmclock.web.response.UAiAssistantDownloadFinishedResponse;

public class UAiAssistantDownloadFinishedRequestHandler extends UAiBaseHttpRequestHandler {

	private long selectSpecialId;

	public UAiAssistantDownloadFinishedRequestHandler(long selectSpecialId) {
		this.selectSpecialId = selectSpecialId;
	}

	@Override
	public String getURL() {
		// The id goes in the aid query parameter as a decimal long, e.g. 42 gives aid=42.
		return String.format("%s/api/download-package/?aid=%s", "http://social.alarmclock.example", selectSpecialId);
	}

	@Override
	public BaseResponse makeResponse(String responseBody) {
		return new UAiAssistantDownloadFinishedResponse(responseBody);
	}

}
