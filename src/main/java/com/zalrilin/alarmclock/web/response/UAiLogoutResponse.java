/*
 * Reads the logout reply's top-level boolean "result" into success. success stays false if the
 * status check or the parse fails.
 */
package com.zalrilin.alarmclock.web.response;

import com.zalrilin.alarmclock.web.base.UAiBaseResponse;

import org.json.JSONObject;

public class UAiLogoutResponse extends UAiBaseResponse {

	private boolean success;

	public UAiLogoutResponse(String response) {
		super(response);
	}

	@Override
	public void doResponse(String response) {
		try {

			if (checkStatus(response)) {
				response = response.replaceAll("[\\t\\n\\r]", "");
				JSONObject jsonObject = new JSONObject(response);
				success = jsonObject.getBoolean("result");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isSuccess() {
		return success;
	}

}
