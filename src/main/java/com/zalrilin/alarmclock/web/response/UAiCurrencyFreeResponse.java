/*
 * Accepts two reply shapes for "result": a plain boolean, or an object holding a status code and a
 * virtualCurrency count.
 */
package com.zalrilin.alarmclock.web.response;

import com.zalrilin.alarmclock.web.base.UAiBaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class UAiCurrencyFreeResponse extends UAiBaseResponse{
	private boolean success;
	private int virtualCurrency;
	
	public UAiCurrencyFreeResponse(String response) {
		super(response);
	}

	@Override
	public void doResponse(String response) {
		try {
			if (checkStatus(response)) {
				response = response.replaceAll("[\\t\\n\\r]", "");
				JSONObject jsonObj = new JSONObject(response);
				// getBoolean throws JSONException when "result" is an object, which is how the
				// object form is detected. In that form, status 1 means success and any other
				// value means failure. virtualCurrency keeps 0 in the boolean form.
				try {
					success = jsonObj.getBoolean("result");
				} catch (JSONException e) {
					JSONObject resultObj = jsonObj.getJSONObject("result");
					virtualCurrency = resultObj.getInt("virtualCurrency");
					success = resultObj.getInt("status") == 1;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	public boolean isSuccess() {
		return success;
	}

	public int getVirtualCurrency() {
		return virtualCurrency;
	}
}
