/*
 * Reads the download address of a chosen album's video archive from "result.VideoZipUrl".
 * specialId and position are stored from the caller and returned; the parse never reads them.
 */
package com.zalrilin.alarmclock.web.response;

import com.zalrilin.alarmclock.web.base.UAiBaseResponse;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 选择专辑列表 response
 */
public class UAiSelectSpecialPayResponse extends UAiBaseResponse {
	/**
	 * 专辑
	 */
	private long specialId;
	/**
	 * 压缩包地址
	 */
	private String videoZipUrl;
	/**
	 * 当前点击的位置
	 */
	private int position;

	public UAiSelectSpecialPayResponse(String response, long specialId,
			int position) {
		super(response);
		this.specialId = specialId;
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
				JSONObject jsonObject2 = jsonObject.getJSONObject("result");
				// videoZipUrl stays null when checkStatus fails, when result is not an object, or
				// when the key is missing; the failure is only printed.
				videoZipUrl = jsonObject2.getString("VideoZipUrl");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public long getSpecialId() {
		return specialId;
	}

	public String getVideoZipUrl() {
		return videoZipUrl;
	}

	public int getPosition() {
		return position;
	}

}
