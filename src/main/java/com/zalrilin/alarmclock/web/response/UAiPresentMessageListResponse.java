/*
 * Reads a "result" array of gift notifications into PresentMessage objects. Each one carries the
 * user fields, the gift's id, name and image, the creation time, popularity and the log type.
 */
package com.zalrilin.alarmclock.web.response;

import com.zalrilin.alarmclock.pojo.PresentMessage;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class UAiPresentMessageListResponse extends UAiBaseResponse {
	/**
	 * Null when checkStatus fails, the array is empty, or parsing throws before the list is
	 * created.
	 */
	private ArrayList<PresentMessage> mPresentMessages;

	public UAiPresentMessageListResponse(String response) {
		super(response);
	}

	@Override
	public void doResponse(String response) {
		try {
			if (checkStatus(response)) {
				Pattern p = Pattern.compile("[\\t\\n\\r]");
				// Tab, newline and carriage-return characters are removed from the whole text,
				// string values included, before parsing.
				Matcher m = p.matcher(response);
				response = m.replaceAll("");
				JSONObject jsonObject = new JSONObject(response);
				JSONArray jsonArray = jsonObject.getJSONArray("result");
				int size = jsonArray.length();
				if (size != 0) {
					mPresentMessages = new ArrayList<PresentMessage>(size);
					for (int i = 0; i < size; i++) {
						JSONObject jsonMessage = jsonArray.getJSONObject(i);
						PresentMessage message = new PresentMessage();
						// Every key is read with getX, so each entry must carry all twelve of
						// them; none is optional.
						message.setMemberId(jsonMessage.getLong("UserID"));
						message.setNickName(jsonMessage.getString("NickName"));
						message.setUaiId(jsonMessage.getString("ZalrilinID"));
						message.setAvatar(jsonMessage.getString("Avatar"));
						message.setWeiboAvatar(jsonMessage.getString("WeiboAvatar"));
						message.setWeiboNickName(jsonMessage.getString("WeiboNickName"));
						message.setPresentId(jsonMessage.getLong("GoodsID"));
						message.setGoodsName(jsonMessage.getString("GoodsName"));
						message.setGoodsUrl(jsonMessage.getString("GoodsImgUrl"));
						message.setCreate_time(jsonMessage.getString("CreateTime"));
						message.setPopularity(jsonMessage.getInt("Popularity"));
						message.setType(jsonMessage.getString("LogType"));
						// A missing key in one entry stops the loop. Earlier entries remain, and
						// isParseError is set.
						mPresentMessages.add(message);
					}
				}
			}
		} catch (Exception e) {
			// Because the flag is set, callers can tell a failed parse from an empty array, which
			// leaves the flag untouched.
			e.printStackTrace();
			isParseError = true;
		}

	}

	public ArrayList<PresentMessage> getPresentMessages() {
		return mPresentMessages;
	}

}
