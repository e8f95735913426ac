/*
 * Builds the add-message request from a fixed URL with no parameters and passes the reply to
 * UAiSendMessageResponse. The MessageEntity given at construction is not used in the URL and is
 * exposed through getMessage.
 */
package com.zalrilin.alarmclock.web.request;

import com.zalrilin.alarmclock.entity.MessageEntity;
import com.zalrilin.alarmclock.web.base.UAiBaseHttpRequestHandler;
import com.zalrilin.alarmclock.web.core.BaseResponse;
import com.zalrilin.alarmclock.web.response.UAiSendMessageResponse;

/**
 * 发消息请求
 */
public class UAiSendMessageRequestHandler extends UAiBaseHttpRequestHandler {
	private MessageEntity message;
	
	public UAiSendMessageRequestHandler(MessageEntity message) {
		this.message = message;
	}

	@Override
	public String getURL() {
		return String.format("%s/api/add-message/", "http://api.example");
	}

	@Override
	public BaseResponse makeResponse(String response) {
		return new UAiSendMessageResponse(response);
	}

	public MessageEntity getMessage() {
		return message;
	}

}
