/*
 * Reads the reply to sending a gift. "result" may be a plain boolean, or an object with the
 * updated virtualCurrency and popularity, which also counts as success. The caller's presentId is
 * kept only to be returned with the outcome.
 */
package com.zalrilin.alarmclock.web.response;

import com.zalrilin.alarmclock.web.base.UAiBaseResponse;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class UAiPresentSendResponse extends UAiBaseResponse {
	private boolean success;
	private int virtualCurrency;
	private int popularity;
	private long presentId;

	public UAiPresentSendResponse(String response, long presentId) {
		// doResponse never reads presentId, so storing it after super has no bearing on parsing.
		super(response);
		this.presentId = presentId;
	}

	@Override
	public void doResponse(String response) {
		try {
			if (checkStatus(response)) {
				Pattern p = Pattern.compile("[\\t\\n\\r]");
				Matcher m = p.matcher(response);
				response = m.replaceAll("");
				JSONObject jsonObject = new JSONObject(response);
				try {
					success = jsonObject.getBoolean("result");
				} catch (JSONException e) {
					// result is an object carrying the updated balances
					JSONObject jsonObject2 = jsonObject.getJSONObject("result");
					// success is set before the two balances are read, so an object missing either
					// key ends with success true while isParseError is also set.
					success = true;
					virtualCurrency = jsonObject2.getInt("virtualCurrency");
					popularity = jsonObject2.getInt("popularity");
				}
			}
		} catch (Exception e) {
			isParseError = true;
		}
	}

	public boolean isSuccess() {
		return success;
	}

	public int getVirtualCurrency() {
		return virtualCurrency;
	}

	public int getPopularity() {
		return popularity;
	}

	public long getPresentId() {
		return presentId;
	}

}
