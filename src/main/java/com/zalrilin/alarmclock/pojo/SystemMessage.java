/*
 * Holds one system notice and turns its log type into the title text shown with it.
 * getMessageTitle compares the type, ignoring case, against four known codes and returns the
 * matching Chinese phrase.
 */
package com.zalrilin.alarmclock.pojo;

import com.zalrilin.alarmclock.util.StringUtil;

import java.io.Serializable;

/**
 * 系统消息. type is the LogType: A2 liked my video, A6 quietly liked it, D1 a Weibo friend joined,
 * F followed me.
 */
public class SystemMessage extends BasePojo implements Serializable {

	private String type;
	private String create_time;
	private String videoUrl;
	private String videoPreviewPicUrl;
	private int status;
	private int popularity;
	private int follow;

	public void setType(String type) {
		this.type = type;
	}

	public String getMessageTitle() {
		// Case is ignored, so "a2" matches like "A2".
		if (StringUtil.equalsIgnoreCase(type, "A2")) {
			return "喜欢了你的视频";
		} else if (StringUtil.equalsIgnoreCase(type, "A6")) {
			return "悄悄喜欢了你的视频";
		} else if (StringUtil.equalsIgnoreCase(type, "D1")) {
			return "你的微博好友加入了";
		} else if (StringUtil.equalsIgnoreCase(type, "F")) {
			return "关注了你";
		}
		// A type that matches none of the four codes gets an empty title rather than null.
		return "";
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public void setVideoPreviewPicUrl(String videoPreviewPicUrl) {
		this.videoPreviewPicUrl = videoPreviewPicUrl;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setPopularity(int popularity) {
		this.popularity = popularity;
	}

	public int getFollow() {
		return follow;
	}

	public void setFollow(int follow) {
		this.follow = follow;
	}
}
