/*
 * Parses a reply whose "result" is an array of reminder records into a list of CloudRemind
 * objects, one per element in array order. The type passed to the constructor is not used in
 * parsing and is only handed back through getType.
 */
package com.zalrilin.alarmclock.web.response;

import com.zalrilin.alarmclock.pojo.CloudRemind;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UAiCloudRemindListResponse extends UAiBaseResponse {
	/**
	 * Null when the status check fails, when "result" is empty, or when parsing fails before the
	 * list is made. If a record fails mid-loop, the list keeps the records added before it.
	 */
	private ArrayList<CloudRemind> cloudReminds;
	private int type;

	public UAiCloudRemindListResponse(String response, int type) {
		super(response);
		this.type = type;
	}

	@Override
	public void doResponse(String response) {
		try {
			if (checkStatus(response)) {
				response = response.replaceAll("[\\t\\n\\r]", "");
				JSONObject obj = new JSONObject(response);
				JSONArray resultArray = obj.getJSONArray("result");
				if (resultArray != null && resultArray.length() > 0) {
					int length = resultArray.length();
					cloudReminds = new ArrayList<CloudRemind>(length);
					for (int i = 0; i < length; i++) {
						// Every field is read with a strict getter, so one missing or mistyped key
						// in any record aborts that record and all after it.
						JSONObject jsonObj = resultArray.getJSONObject(i);
						CloudRemind remind = new CloudRemind();
						remind.setRid(jsonObj.getLong("LogID"));
						remind.setContent(jsonObj.getString("RemindContent"));
						remind.setVideoId(jsonObj.getLong("VideoID"));
						remind.setVideoUrl(jsonObj.getString("VideoUrl"));
						remind.setPicUrl(jsonObj.getString("VideoPreviewPic"));
						remind.setRemindTime(jsonObj.getString("RemindTime"));
						remind.setCreateTime(jsonObj.getString("CreateTime"));
						remind.setAcceptType(jsonObj.getInt("AcceptType"));
						remind.setMemberId(jsonObj.getLong("UserID"));
						remind.setUaiId(jsonObj.getString("ZalrilinID"));
						remind.setNickName(jsonObj.getString("NickName"));
						remind.setAvatar(jsonObj.getString("Avatar"));
						remind.setWeiboAvatar(jsonObj.getString("WeiboAvatar"));
						remind.setWeiboNickName(jsonObj
								.getString("WeiboNickName"));

						cloudReminds.add(remind);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ArrayList<CloudRemind> getCloudReminds() {
		return cloudReminds;
	}

	public int getType() {
		return type;
	}
}
