/*
 * Parses the "result" array into MemberEntity friends. Each entry's fans and attention flags come
 * from the list type given at construction combined with its IsFollow code. Errors are not printed
 * here; they set the inherited isParseError flag instead.
 */
package com.zalrilin.alarmclock.web.response;

import com.zalrilin.alarmclock.entity.MemberEntity;
import com.zalrilin.alarmclock.util.StringUtil;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UAiFriendListResponse extends UAiBaseResponse {

	private ArrayList<MemberEntity> friends;
	private String type;

	public UAiFriendListResponse(String response, String type) {
		// type is assigned before parseCommonValue because doResponse reads it, so it must already
		// be set whenever doResponse runs.
		this.type = type;
		parseCommonValue(response);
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
					friends = new ArrayList<MemberEntity>(size);
					for (int i = 0; i < size; i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						MemberEntity friend = new MemberEntity();
						friend.setId(jsonObject.getLong("UserID"));
						friend.setUaiId(jsonObject.getString("ZalrilinID"));
						friend.setNickName(jsonObject.getString("NickName"));
						friend.setSex(jsonObject.getInt("Gender"));
						friend.setAge(jsonObject.getInt("Age"));
						friend.setBirthDay(jsonObject.getString("BirthDay"));
						friend.setConstellation(jsonObject
								.getString("Constellation"));
						friend.setAvatar(jsonObject.getString("Avatar"));
						friend.setSignature(jsonObject.getString("Signature"));
						friend.setWeiboAvatar(jsonObject.getString("WeiboAvatar"));
						friend.setWeiboNickName(jsonObject.getString("WeiboNickName"));
						int isFollow = jsonObject.getInt("IsFollow");
						// IsFollow 1 or 2 counts as following; 0 or any other value does not.
						boolean isFllow=isFollow==1||isFollow==2;
						// A type of null or "0" marks every entry as a fan and takes attention
						// from IsFollow. "1" reverses that, and "2" sets both true. Any other
						// string sets neither, leaving MemberEntity's defaults. Example: type "1"
						// with IsFollow 2 gives fans true and attention true.
						if (StringUtil.equals("0", type) || type == null) {
							friend.setFans(true);
							friend.setAttention(isFllow);
						} else if (StringUtil.equals("1", type)) {
							friend.setFans(isFllow);
							friend.setAttention(true);
						} else if (StringUtil.equals("2", type)) {
							friend.setFans(true);
							friend.setAttention(true);
						}
						friends.add(friend);
					}
				}
			}
		} catch (Exception e) {
			isParseError=true;
		}
	}

	public ArrayList<MemberEntity> getFriends() {
		return friends;
	}

	public String getType() {
		return type;
	}
}
