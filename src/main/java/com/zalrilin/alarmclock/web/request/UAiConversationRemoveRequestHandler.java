/*
 * Deletes one message group by its id and wraps the reply in a conversation removal response.
 */
package com.zalrilin.alarmclock.web.request;

import com.zalrilin.alarmclock.web.base.UAiBaseHttpRequestHandler;
import com.zalrilin.alarmclock.web.core.BaseResponse;
import com.zalrilin.alarmclock.web.response.UAiConversationRemoveResponse;

public class UAiConversationRemoveRequestHandler extends UAiBaseHttpRequestHandler {

	private long groupId;

	public UAiConversationRemoveRequestHandler(long groupId) {
		this.groupId = groupId;
	}

	@Override
	public String getURL() {
		// The group id goes in gid, e.g. 9 gives gid=9.
		return String.format("%s/api/delete-message-group/?gid=%s", "http://social.alarmclock.example", groupId);
	}

	@Override
	public BaseResponse makeResponse(String responseBody) {
		return new UAiConversationRemoveResponse(responseBody);
	}

}
