/*
 * Parses one message group's reply into a list of MessageEntity objects, together with the group
 * ID and the follow state. Each message is stamped with the shared group ID, and a failure only
 * prints the stack trace.
 */
package com.zalrilin.alarmclock.web.response;

import com.zalrilin.alarmclock.entity.MessageEntity;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UAiMessageListResponse extends UAiBaseResponse {

	private ArrayList<MessageEntity> messages;

	private Long groupId;

	private int follow;

	public UAiMessageListResponse(String response) {
		super(response);
	}

	@Override
	public void doResponse(String response) {
		try {

			if (checkStatus(response)) {
				response = response.replaceAll("[\\t\\n\\r]", "");
				JSONObject jsonObject = new JSONObject(response);
				jsonObject = jsonObject.getJSONObject("result");
				// follow is read before the Messages array and the group ID. If Messages is
				// missing, follow is already set but groupId stays null.
				follow = jsonObject.getInt("IsFollow");
				JSONArray jsonMessages = jsonObject.getJSONArray("Messages");
				groupId = jsonObject.getLong("MessageGroupID");

				// An empty Messages array leaves messages null, while groupId and follow are still
				// set.
				if (jsonMessages != null && jsonMessages.length() > 0) {
					int length = jsonMessages.length();
					messages = new ArrayList<MessageEntity>(length);
					for (int i = 0; i < length; i++) {
						MessageEntity message = new MessageEntity();
						JSONObject jsonMessage = jsonMessages.getJSONObject(i);
						// Every message gets the group ID from the enclosing result, because the
						// individual entries carry no group ID of their own.
						message.setMessageGroupID(groupId);
						message.setSenderID(jsonMessage.getLong("SendUserID"));
						message.setSenderUaiId(jsonMessage.getString("SendZalrilinID"));
						message.setReceiverID(jsonMessage.getLong("ReceiveUserID"));
						message.setReceiverUaiId(jsonMessage.getString("ReceiveZalrilinID"));
						message.setContent(jsonMessage.getString("Message"));
						message.setStatus(jsonMessage.getInt("ReadStatus"));
						message.setCreate_time(jsonMessage.getString("CreateTime"));
						message.setMessageType(jsonMessage.getInt("MessageType"));
						// GoodsID, GoodsName and GoodsImgUrl are required on every message,
						// including messages that carry no gift.
						message.setPresentId(jsonMessage.getLong("GoodsID"));
						message.setPresentName(jsonMessage.getString("GoodsName"));
						message.setPresentUrl(jsonMessage.getString("GoodsImgUrl"));
						messages.add(message);
					}
				}
			}
		} catch (Exception e) {
			// isParseError is not set here, so a failure after the loop has started leaves a
			// partial list with no error flag.
			e.printStackTrace();
		}
	}

	public ArrayList<MessageEntity> getMessages() {
		return messages;
	}

	public Long getGroupId() {
		return groupId;
	}

	public int getFollow() {
		return follow;
	}
}
