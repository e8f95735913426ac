/*
 * Interprets the reply to a privacy-setting request. For any type other than "list" it turns the
 * numeric "result" into a boolean; type and value are stored from the caller and handed back
 * unchanged.
 */
package com.zalrilin.alarmclock.web.response;

import com.zalrilin.alarmclock.util.StringUtil;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class UAiPrivacyResponse extends UAiBaseResponse {
	private String type;
	private boolean result;
	private String value;

	public UAiPrivacyResponse(String response, String type, String value) {
		// Both fields are set before doResponse because the parse branches on type.
		this.type = type;
		this.value = value;
		doResponse(response);
	}

	@Override
	public void doResponse(String response) {
		try {
			if (checkStatus(response)) {
				Pattern p = Pattern.compile("[\\t\\n\\r]");
				Matcher m = p.matcher(response);
				response = m.replaceAll("");
				JSONObject jsonObject = new JSONObject(response);
				if (!StringUtil.equals(type, "list")) {
					// A missing or non-numeric result gives -1 and so false. For type "8", both 1
					// and 0 count as true: a result of 0 gives true for "8" but false for "3".
					int v = jsonObject.optInt("result", -1);
					result = v == 1 ? true : false;
					if (StringUtil.equals("8", type)) {
						result = (v == 1) || (v == 0) ? true : false;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isResult() {
		return result;
	}

	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

}
