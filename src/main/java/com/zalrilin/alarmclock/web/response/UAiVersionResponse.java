/*
 * Parses the version-check reply. When checkStatus accepts it, tabs and line breaks are stripped,
 * and the four fields are read from the result object for the getters.
 */
package com.zalrilin.alarmclock.web.response;

import com.zalrilin.alarmclock.web.base.UAiBaseResponse;

import org.json.JSONObject;

/**
 * 版本升级: result {VersionCode, VersionName, DownloadUrl, Description}; VersionCode is a dotted
 * version such as "2.2", as the app sends in versionCode.
 */
public class UAiVersionResponse extends UAiBaseResponse {
	private String versionCode;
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
				// VersionCode and DownloadUrl must be present or getString throws; the other two
				// default to empty.
				versionCode = result.getString("VersionCode");
				versionName = result.optString("VersionName", "");
				downloadUrl = result.getString("DownloadUrl");
				description = result.optString("Description", "");
			}
		} catch (Exception e) {
			// Fields read before the failing one keep their new values, so callers should check
			// isParseError before trusting the getters.
			isParseError = true;
			e.printStackTrace();
		}
	}

	public String getVersionCode() {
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
