/*
 * Reads a boolean "result" from the reply and keeps the position value passed in, so the caller
 * can relate the answer to it.
 */
package com.zalrilin.alarmclock.web.response;

import com.zalrilin.alarmclock.web.base.UAiBaseResponse;

import org.json.JSONObject;

public class UAiFriendInviteResponse extends UAiBaseResponse {

	private boolean success;
	private int position;

	public UAiFriendInviteResponse(int position, String response) {
		super(response);
		this.position = position;
	}

	@Override
	public void doResponse(String response) {
		try {
			if (checkStatus(response)) {
				response = response.replaceAll("[\\t\\n\\r]", "");
				success = new JSONObject(response).getBoolean("result");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isSuccess() {
		return success;
	}

	public int getPosition() {
		return position;
	}

}
