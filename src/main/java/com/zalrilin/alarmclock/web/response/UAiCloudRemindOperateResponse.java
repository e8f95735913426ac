/*
 * Reads the reply to a reminder operation, where optType decides the shape of "result". Types 1, 2
 * and 4 expect a boolean. Type 3 expects one reminder object plus a top-level unread count. Any
 * other value parses nothing. rid and type are not read from the reply; they are kept so the
 * caller can match the answer to its request.
 */
package com.zalrilin.alarmclock.web.response;

import com.zalrilin.alarmclock.pojo.CloudRemind;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;

import org.json.JSONObject;

public class UAiCloudRemindOperateResponse extends UAiBaseResponse {
	private long rid;
	private int type;
	private int optType;

	private boolean success;
	private CloudRemind remind;
	private int unReadCount;

	public UAiCloudRemindOperateResponse(String response, long rid, int type,
			int optType) {
		// The no-argument super is used, and doResponse is called only after the fields are
		// assigned. This order matters because doResponse branches on optType, which would still
		// be 0 if parsing ran first.
		super();
		this.rid = rid;
		this.type = type;
		this.optType = optType;
		doResponse(response);
	}

	@Override
	public void doResponse(String response) {
		try {
			if (checkStatus(response)) {
				response = response.replaceAll("[\\t\\n\\r]", "");
				JSONObject obj = new JSONObject(response);
				if (optType == 1 || optType == 2 || optType == 4) {
					success = obj.getBoolean("result");
				} else if (optType == 3) {
					JSONObject jsonObj = obj.getJSONObject("result");
					remind = new CloudRemind();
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
					remind.setWeiboNickName(jsonObj.getString("WeiboNickName"));

					// Read from the outer object, not from "result". optInt leaves 0 when the key
					// is absent.
					unReadCount = obj.optInt("notReadRemindNums");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getOptType() {
		return optType;
	}

	public long getRid() {
		return rid;
	}

	public int getType() {
		return type;
	}

	public boolean isSuccess() {
		return success;
	}

	public CloudRemind getRemind() {
		return remind;
	}

	public int getUnReadCount() {
		return unReadCount;
	}
}
