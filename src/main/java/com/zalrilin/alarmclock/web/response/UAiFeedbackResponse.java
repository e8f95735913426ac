/*
 * Reads the boolean "sendResult" from the reply's "result" object. success stays false if the
 * reply is rejected or if either key is missing or of the wrong type.
 */
package com.zalrilin.alarmclock.web.response;

import com.zalrilin.alarmclock.web.base.UAiBaseResponse;

import org.json.JSONObject;

public class UAiFeedbackResponse extends UAiBaseResponse {

	private boolean success;

	public UAiFeedbackResponse(String response) {
		super(response);
	}

	@Override
	public void doResponse(String response) {
		try {
			if (checkStatus(response)) {
				response = response.replaceAll("[\\t\\n\\r]", "");
				JSONObject jsonObject = new JSONObject(response)
						.getJSONObject("result");
				success = jsonObject.getBoolean("sendResult");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isSuccess() {
		return success;
	}

}
