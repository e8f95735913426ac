/*
 * Builds GET URLs for an activity feed on the social host, choosing one of four endpoints by the
 * numeric type given to the constructor, and wraps the body in a response that also gets that
 * type. Each constructor fills only the fields its endpoints read: type 101 needs a page, 102 an
 * id, and 103 and 104 both.
 */
package com.zalrilin.alarmclock.web.request;

import com.zalrilin.alarmclock.web.base.UAiBaseHttpRequestHandler;
import com.zalrilin.alarmclock.web.core.BaseResponse;
import com.zalrilin.alarmclock.web.response.UAiActivityResponse;

public class UAiActivityRequestHandler extends UAiBaseHttpRequestHandler {

	private int type;
	private long id;

	public UAiActivityRequestHandler(int type, long id) {
		this.type = type;
		this.id = id;

	}

	public UAiActivityRequestHandler(int type, int pageIndex) {
		this.type = type;
		this.pageIndex = pageIndex;
	}

	public UAiActivityRequestHandler(int type, long id, int pageIndex) {
		this.type = type;
		this.id = id;
		this.pageIndex = pageIndex;
	}

	@Override
	public String getURL() {

		// Type 103 with id 7 and page 2 yields get-activities-users/?id=7&pageIndex=2; any type
		// other than 101 to 104 gives null.
		return type == 101 ? String.format("%s/api/get-activities-list/?pageIndex=%s", "http://social.alarmclock.example", pageIndex) :
				type == 102 ? String.format("%s/api/get-activities/?id=%s", "http://social.alarmclock.example", id) :
						type == 103 ? String.format("%s/api/get-activities-users/?id=%s&pageIndex=%s", "http://social.alarmclock.example", id, pageIndex) :
								type == 104 ? String.format("%s/api/get-activities-video-list/?id=%s&pageIndex=%s", "http://social.alarmclock.example", id, pageIndex) : null;
	}

	@Override
	public BaseResponse makeResponse(String responseBody) {
		return new UAiActivityResponse(responseBody, type);
	}

	@Override
	public String getCacheUrl() {
		// Keys leave out pageIndex, so every page of one type and id shares a key; unknown types
		// give an empty string.
		return type == 101 ? "get-activities-list" :
				type == 102 ? String.format("get-activities-id=%s", id) :
						type == 103 ? String.format("get-activities-users-id=%s", id) :
								type == 104 ? String.format("get-activities-video-list-id=%s", id) : "";
	}

}
