/*
 * Reads a recharge purchase reply whose "result" is either a boolean or an object holding the new
 * virtualCurrency.
 */
package com.zalrilin.alarmclock.web.response;

import com.zalrilin.alarmclock.web.base.UAiBaseResponse;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class UAiRechargeBuyResponse extends UAiBaseResponse {
	private boolean success;
	private int virtualCurrency;

	public UAiRechargeBuyResponse(String response) {
		super(response);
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
					JSONObject jsonObject2 = jsonObject.getJSONObject("result");
					virtualCurrency = jsonObject2.getInt("virtualCurrency");
					// In the object form, success depends on the balance: 50 gives true, while 0
					// or a negative value leaves success false even though the object parsed.
					if (virtualCurrency > 0) {
						success = true;
					}
				}
			}
		} catch (Exception e) {
			// No flag is set, so a failed parse reads the same as an unsuccessful purchase.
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
