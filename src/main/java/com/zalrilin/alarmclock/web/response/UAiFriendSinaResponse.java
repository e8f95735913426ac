/*
 * Parses a Sina friend-list reply into MemberEntity objects, reading either the already-joined
 * users or the users still to invite, depending on the type given to the constructor. The
 * constructor stores type before calling doResponse, and doResponse uses type both to choose the
 * array and to decide which fields to copy into each member.
 */
package com.zalrilin.alarmclock.web.response;

import com.zalrilin.alarmclock.entity.MemberEntity;
import com.zalrilin.alarmclock.util.StringUtil;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * [ 新浪好友列表(邀请列表、已加入好友列表) ]
 * 
 * @description: UAiFriendSinaResponse.java
 */
public class UAiFriendSinaResponse extends UAiBaseResponse {

	private ArrayList<MemberEntity> members;
	private String type;

	/**
	 * type has to be assigned before doResponse runs, or neither list is chosen and parsing fails.
	 */
	public UAiFriendSinaResponse(String type, String response) {
		this.type = type;
		doResponse(response);
	}

	@Override
	public void doResponse(String response) {
		try {

			if (checkStatus(response)) {
				boolean hasJoin = StringUtil.equals("1", type);
				boolean unJoin = StringUtil.equals("2", type);
				// Tabs, newlines and carriage returns are stripped before parsing.
				response = response.replaceAll("[\\t\\n\\r]", "");
				JSONObject json = new JSONObject(response);
				json = json.getJSONObject("result");
				JSONArray jsonArray = null;
				// "1" reads zalrilinUsers and "2" reads sinaUsers. Any other type leaves jsonArray
				// null, which throws at length() and ends in isParseError.
				if (hasJoin) {
					jsonArray = json.getJSONArray("zalrilinUsers");
				} else if (unJoin) {
					jsonArray = json.getJSONArray("sinaUsers");
				}
				int size = jsonArray.length();
				// An empty array leaves members null, so getMembers returns null rather than an
				// empty list.
				if (size != 0) {
					members = new ArrayList<MemberEntity>(size);
					for (int i = 0; i < size; i++) {
						JSONObject jsonFriend = jsonArray.getJSONObject(i);
						MemberEntity member = new MemberEntity();
						if (hasJoin) {
							member.setId(jsonFriend.getLong("UserID"));
							member.setNickName(jsonFriend.getString("NickName"));
							member.setAvatar(jsonFriend.getString("Avatar"));
							member.setWeiboNickName(jsonFriend.getString("WeiboNickName"));
						} else if (unJoin) {
							member.setWeiboAvatar(jsonFriend.getString("WeiboAvatar"));
							member.setWeiboUserId(jsonFriend.getLong("WeiboUserID"));
							member.setWeiboNickName(jsonFriend.getString("WeiboNickName"));
							// Only InviteStatus 1 sets hasInvite to true, so 0 or 2 both give
							// false.
							member.setHasInvite(jsonFriend.getInt("InviteStatus") == 1 ? true : false);
						}
						members.add(member);
					}
				}

			}
		} catch (Exception e) {
			// A missing key or a wrong value type ends the loop here, and members keeps only the
			// entries added so far.
			isParseError = true;
		}
	}

	public ArrayList<MemberEntity> getMembers() {
		return members;
	}

	public String getType() {
		return type;
	}

}
