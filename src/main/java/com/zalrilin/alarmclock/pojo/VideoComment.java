/*
 * Holds one comment on a video and builds it from a server JSON object. parseFromJson fills the
 * author fields inherited from BasePojo, the text and the times, and, only for a reply, the fields
 * of the author being replied to. getReplyName and getReplyAvatarUrl choose what to show for that
 * replied author, falling back from the app profile to the Weibo one.
 */
package com.zalrilin.alarmclock.pojo;

import com.zalrilin.alarmclock.util.DateUtil;
import com.zalrilin.alarmclock.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 视频评论. reviewType 1 is a reply to another comment, whose author is held in the reply fields.
 */
public class VideoComment extends BasePojo implements Serializable {

	private long id;
	private String content;
	private String createTime;
	private String displayCreateTime;
	private int reviewType;
	private Long replyUserID;
	private String replyNickName;
	private String replyAvatar;
	private String replyWeiboNickName;
	private String replyWeiboAvatar;

	/**
	 * Reads one comment as the review lists send it: ReviewID, Review, CreateTime, ReviewType, the
	 * author (UserID, ZalrilinID, NickName, Avatar, WeiboNickName, WeiboAvatar) and for a reply the
	 * replied author (ReplyUserID, ReplyNickName, ReplyAvatar, ReplyWeiboNickName,
	 * ReplyWeiboAvatar). Missing optional keys stay empty.
	 */
	public static VideoComment parseFromJson(JSONObject json) throws JSONException {
		VideoComment comment = new VideoComment();
		// getLong throws JSONException when ReviewID or UserID is missing or cannot be read as a
		// number, so such an entry fails to parse; every other key is read with an opt method.
		comment.setId(json.getLong("ReviewID"));
		comment.setMemberId(json.getLong("UserID"));
		comment.setUaiId(json.optString("ZalrilinID"));
		comment.setNickName(json.optString("NickName"));
		comment.setAvatar(json.optString("Avatar"));
		comment.setWeiboNickName(json.optString("WeiboNickName"));
		comment.setWeiboAvatar(json.optString("WeiboAvatar"));
		comment.setContent(json.optString("Review"));
		comment.setCreateTime(json.optString("CreateTime"));
		// The display time is worked out once here from the raw string through DateUtil, so a
		// later setCreateTime call does not update it.
		comment.setDisplayCreateTime(DateUtil.getDisplayTime(comment.createTime));
		comment.setReviewType(json.optInt("ReviewType"));
		// The reply fields are read only for review type 1; for any other type they stay null,
		// replyUserID included.
		if (comment.isReplayComment()) {
			// optLong turns a missing ReplyUserID into 0, not null.
			comment.setReplyUserID(json.optLong("ReplyUserID"));
			comment.setReplyNickName(json.optString("ReplyNickName"));
			comment.setReplyAvatar(json.optString("ReplyAvatar"));
			comment.setReplyWeiboNickName(json.optString("ReplyWeiboNickName"));
			comment.setReplyWeiboAvatar(json.optString("ReplyWeiboAvatar"));
		}
		return comment;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getDisplayCreateTime() {
		return displayCreateTime;
	}

	public void setDisplayCreateTime(String displayCreateTime) {
		this.displayCreateTime = displayCreateTime;
	}

	public void setReviewType(int reviewType) {
		this.reviewType = reviewType;
	}

	public boolean isReplayComment() {
		return reviewType == 1;
	}

	public Long getReplyUserID() {
		return replyUserID;
	}

	public void setReplyUserID(Long replyUserID) {
		this.replyUserID = replyUserID;
	}

	/**
	 * Like getNickName: the Weibo nick name stands in for a blank one.
	 */
	public String getReplyName() {
		// A blank nick name falls back to the Weibo nick name, and to "" when both are blank.
		if (StringUtil.isBlank(replyNickName)) {
			return StringUtil.isBlank(replyWeiboNickName) ? "" : replyWeiboNickName;
		}
		return replyNickName;
	}

	public void setReplyNickName(String replyNickName) {
		this.replyNickName = replyNickName;
	}

	public void setReplyAvatar(String replyAvatar) {
		this.replyAvatar = replyAvatar;
	}

	public void setReplyWeiboNickName(String replyWeiboNickName) {
		this.replyWeiboNickName = replyWeiboNickName;
	}

	public void setReplyWeiboAvatar(String replyWeiboAvatar) {
		this.replyWeiboAvatar = replyWeiboAvatar;
	}

	public String getReplyAvatarUrl() {
		// An avatar that is blank or the literal text "null" counts as absent. Otherwise a value
		// starting with http: or https: passes through unchanged, and a relative path such as
		// "/a/1.jpg" gets the media prefix.
		if (StringUtil.isNotBlank(replyAvatar) && !StringUtil.equalsIgnoreCase(replyAvatar, "null")) {
			return StringUtil.startWith(replyAvatar, "http:") || StringUtil.startWith(replyAvatar, "https:") ? replyAvatar
					: String.format("%s%s", "http://s1.media.example/social", replyAvatar);
		}
		// The Weibo avatar is returned as given, with no prefix added.
		return replyWeiboAvatar;
	}
}
