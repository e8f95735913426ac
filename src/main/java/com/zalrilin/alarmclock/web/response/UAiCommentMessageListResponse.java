/*
 * Builds a list of CommentMessage objects from the "result" array of a reply, one per element in
 * order, taking author, video and comment fields from each.
 */
package com.zalrilin.alarmclock.web.response;

import com.zalrilin.alarmclock.pojo.CommentMessage;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UAiCommentMessageListResponse extends UAiBaseResponse {

	/**
	 * Stays null if the status check fails or the array is empty; otherwise it is sized to the
	 * array length. If an element lacks a required key, the loop stops and the list holds only the
	 * earlier messages.
	 */
	private ArrayList<CommentMessage> mCommentMessages;

	public UAiCommentMessageListResponse(String response) {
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
					mCommentMessages = new ArrayList<CommentMessage>(size);
					for (int i = 0; i < size; i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						CommentMessage message = new CommentMessage();
						message.setMemberId(jsonObject.getLong("UserID"));
						message.setNickName(jsonObject.getString("NickName"));
						message.setUaiId(jsonObject.getString("ZalrilinID"));
						message.setAvatar(jsonObject.getString("Avatar"));
						message.setWeiboNickName(jsonObject
								.getString("WeiboNickName"));
						message.setWeiboAvatar(jsonObject
								.getString("WeiboAvatar"));
						message.setVideoId(jsonObject.getLong("VideoID"));
						// The comment text comes from the "Review" key.
						message.setContent(jsonObject.getString("Review"));
						message.setVideoUrl(jsonObject.getString("VideoUrl"));
						message.setCreateTime(jsonObject
								.getString("CreateTime"));
						message.setVideoPicUrl(jsonObject
								.getString("VideoPreviewPic"));
						// ReviewType is the one optional field here. optInt gives 0 when it is
						// absent instead of aborting the record.
						message.setReviewType(jsonObject.optInt("ReviewType"));
						mCommentMessages.add(message);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ArrayList<CommentMessage> getCommentMessages() {
		return mCommentMessages;
	}

}
