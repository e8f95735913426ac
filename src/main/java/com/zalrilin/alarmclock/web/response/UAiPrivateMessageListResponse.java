/*
 * Reads a "result" array of private-message conversations into GroupMessage objects. Each holds
 * the user's identity, the group id and, when "LastMessage" parses, its text, time and read
 * status. A broken LastMessage is swallowed per entry, while any other failure ends the whole
 * parse with only a printed trace.
 */
package com.zalrilin.alarmclock.web.response;

import com.zalrilin.alarmclock.pojo.GroupMessage;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UAiPrivateMessageListResponse extends UAiBaseResponse {
	private ArrayList<GroupMessage> mGroupMessages;

	public UAiPrivateMessageListResponse(String response) {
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
				JSONArray jsonArray = jsonObject.getJSONArray("result");
				int size = jsonArray.length();
				if (size != 0) {
					mGroupMessages = new ArrayList<GroupMessage>(size);
					for (int i = 0; i < size; i++) {
						JSONObject jsonMessage = jsonArray.getJSONObject(i);
						GroupMessage message = new GroupMessage();
						message.setMemberId(jsonMessage.getLong("UserID"));
						message.setGroupId(jsonMessage.getLong("MessageGroupID"));
						message.setNickName(jsonMessage.getString("NickName"));
						message.setUaiId(jsonMessage.getString("ZalrilinID"));
						message.setAvatar(jsonMessage.getString("Avatar"));
						message.setWeiboAvatar(jsonMessage.getString("WeiboAvatar"));
						message.setWeiboNickName(jsonMessage.getString("WeiboNickName"));
						// A missing or malformed LastMessage throws JSONException here, which the
						// empty catch swallows, so the conversation is still added without
						// last-message fields. If ReadStatus is missing, content and time stay set
						// but no status is stored.
						try {
							JSONObject jsonLastMessage = jsonMessage.getJSONObject("LastMessage");
							if (jsonLastMessage != null) {
								// optLong gives 0 when ReceiveUserID is missing, so the ReadStatus
								// branch is taken unless the entry's UserID is also 0.
								long receiveUserID = jsonLastMessage.optLong("ReceiveUserID");
								message.setLastMessageContent(jsonLastMessage.getString("Message"));
								message.setLastMessageDateTime(jsonLastMessage.getString("CreateTime"));
								// a message sent by the current user counts as read
								if (message.getMemberId() != receiveUserID) {
									message.setMessageStatus(jsonLastMessage.getInt("ReadStatus"));
								} else {
									message.setMessageStatus(1);
								}
							}
						} catch (JSONException e) {
						}

						mGroupMessages.add(message);
					}
				}
			}
		} catch (Exception e) {
			// No flag is set; mGroupMessages keeps the conversations added so far, or stays null
			// if the failure came before the list was created.
			e.printStackTrace();
		}
	}

	public ArrayList<GroupMessage> getGroupMessages() {
		return mGroupMessages;
	}

}
