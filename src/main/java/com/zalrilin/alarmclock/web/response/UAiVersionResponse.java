package com.zalrilin.alarmclock.web.response;

import com.zalrilin.alarmclock.web.base.UAiBaseResponse;

import org.json.JSONObject;

/**
 * 版本升级: result {VersionCode, VersionName, DownloadUrl, Description}.
 */
public class UAiVersionResponse extends UAiBaseResponse {
	private int versionCode;
	private String versionName;
	private String downloadUrl;
	private String description;

	public UAiVersionResponse(String response) {
		super(response);
	}

	@Override
	public void doResponse(String response) {
		try {
			if (checkStatus(response)) {
				response = response.replaceAll("[\\t\\n\\r]", "");
				JSONObject result = new JSONObject(response).getJSONObject("result");
				versionCode = result.getInt("VersionCode");
				versionName = result.optString("VersionName", "");
				downloadUrl = result.getString("DownloadUrl");
				description = result.optString("Description", "");
			}
		} catch (Exception e) {
			isParseError = true;
			e.printStackTrace();
		}
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getDescription() {
		return description;
	}
}
