/*
 * Holds one comment notice for display: the commented video's id and URLs, the comment text and
 * time, and the review type. isReply turns the type into a flag. The two full-URL getters add the
 * media prefix to a relative path and pass an absolute or blank one through unchanged.
 */
package com.zalrilin.alarmclock.pojo;

import com.zalrilin.alarmclock.util.StringUtil;

import java.io.Serializable;

/**
 * 评论消息: a comment on one of my videos, or (reviewType 1) a reply to my comment.
 */
public class CommentMessage extends BasePojo implements Serializable {

	private long videoId;
	private String content;
	private String videoUrl;
	private String videoPicUrl;
	private String createTime;
	private int reviewType;

	public long getVideoId() {
		return videoId;
	}

	public void setVideoId(long videoId) {
		this.videoId = videoId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getVideoPicUrl() {
		return videoPicUrl;
	}

	public void setVideoPicUrl(String videoPicUrl) {
		this.videoPicUrl = videoPicUrl;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setReviewType(int reviewType) {
		this.reviewType = reviewType;
	}

	public boolean isReply() {
		return reviewType == 1;
	}

	public String getFullVideoUrl() {
		return getFullUrl(videoUrl);
	}

	public String getFullVideoPicUrl() {
		return getFullUrl(videoPicUrl);
	}

	private static String getFullUrl(String url) {
		// A path such as "/v/1.mp4" becomes the media prefix followed by that path. Values
		// starting with "http", which covers https too, pass through, and so do blank values.
		if (StringUtil.isBlank(url) || StringUtil.startWith(url, "http")) {
			return url;
		}
		return String.format("%s%s", "http://s1.media.example/social", url);
	}
}
