/*
 * Turns the "result" array of a member search into MemberEntity objects, skipping any entry whose
 * IsMe is 1. Parse errors set the inherited isParseError flag rather than being printed.
 */
package com.zalrilin.alarmclock.web.response;

import com.zalrilin.alarmclock.entity.MemberEntity;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UAiFriendSearchResponse extends UAiBaseResponse {

	private ArrayList<MemberEntity> members;

	public UAiFriendSearchResponse(String response) {
		super(response);
	}

	@Override
	public void doResponse(String response) {
		try {
			if (checkStatus(response)) {
				response = response.replaceAll("[\\t\\n\\r]", "");
				JSONArray jsonArray = new JSONObject(response)
						.getJSONArray("result");

				int size = jsonArray.length();
				if (size != 0) {
					// Capacity is the raw array size, but skipped entries can make the list
					// shorter. If every entry is skipped, the list is empty but not null.
					members = new ArrayList<MemberEntity>(size);
					for (int i = 0; i < size; i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						// has() is checked first so that entries without IsMe are kept instead of
						// throwing.
						if (jsonObject.has("IsMe") && jsonObject.getInt("IsMe") == 1) {
						    continue;
						}
						MemberEntity member = new MemberEntity();
						member.setId(jsonObject.getLong("UserID"));
						member.setUaiId(jsonObject.getString("ZalrilinID"));
						member.setNickName(jsonObject.getString("NickName"));
						member.setAvatar(jsonObject.getString("Avatar"));
						member.setResourceName(jsonObject.getString("SourceName"));
						// IsFollow is stored as the raw integer rather than reduced to a boolean.
						member.setFollow(jsonObject.getInt("IsFollow"));
						member.setWeiboAvatar(jsonObject.getString("WeiboAvatar"));
						member.setWeiboNickName(jsonObject.getString("WeiboNickName"));
						members.add(member);
					}
				}
			}
		} catch (Exception e) {
			isParseError = true;
		}
	}

	public ArrayList<MemberEntity> getMembers() {
		return members;
	}
}
