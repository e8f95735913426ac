/*
 * Reads a reply whose "result" is a single boolean; the optional position is stored from the
 * caller and returned unchanged.
 */
package com.zalrilin.alarmclock.web.response;

import com.zalrilin.alarmclock.web.base.UAiBaseResponse;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class UAiSimpleResultResponse extends UAiBaseResponse {
	private boolean success;
	private int position;

	/**
	 * With this constructor, position keeps its default of 0.
	 */
	public UAiSimpleResultResponse(String response) {
		super(response);
	}

	public UAiSimpleResultResponse(String response, int position) {
		super(response);
		this.position = position;
	}

	@Override
	public void doResponse(String response) {
		try {
			if (checkStatus(response)) {
				Pattern p = Pattern.compile("[\\t\\n\\r]");
				Matcher m = p.matcher(response);
				response = m.replaceAll("");
				JSONObject jsonObject = new JSONObject(response);
				// A missing or non-boolean result is only printed and leaves success false.
				success = jsonObject.getBoolean("result");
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
