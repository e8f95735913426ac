/*
 * Reads a send-message reply whose "result" object gives the send outcome, a message code and the
 * conversation's group id.
 */
package com.zalrilin.alarmclock.web.response;

import com.zalrilin.alarmclock.web.base.UAiBaseResponse;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class UAiSendMessageResponse extends UAiBaseResponse {
	private boolean result;
	/**
	 * Boxed, so it stays null until the parse reaches MessageGroupID.
	 */
	private Long groupId;
	private String messageCode;

	public UAiSendMessageResponse(String response) {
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
				JSONObject jsonResult = jsonObject.getJSONObject("result");
				// Fields are read in this order, so a missing messageCode or MessageGroupID leaves
				// result already set while the later fields stay null.
				result = jsonResult.getBoolean("sendResult");
				messageCode = jsonResult.getString("messageCode");
				groupId = jsonResult.getLong("MessageGroupID");
			}
		} catch (Exception e) {
			// The exception is logged; no flag is set.
			e.printStackTrace();
		}

	}

	public boolean isResult() {
		return result;
	}

	public String getMessageCode() {
		return messageCode;
	}

	public Long getGroupId() {
		return groupId;
	}

}
