/*
 * Holds one hot-video category with its id, name and picture path. getFullPicUrl adds the media
 * prefix to a relative picture path and passes an absolute or blank one through unchanged.
 */
package com.zalrilin.alarmclock.pojo;

import com.zalrilin.alarmclock.util.StringUtil;

import java.io.Serializable;

/**
 * 热门视频分类
 */
public class TakeCategory implements Serializable {

	private int id;
	private String name;
	private String picUrl;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	/**
	 * A relative picture path gets the media prefix.
	 */
	public String getFullPicUrl() {
		if (StringUtil.isBlank(picUrl) || StringUtil.startWith(picUrl, "http")) {
			return picUrl;
		}
		return String.format("%s%s", "http://s1.media.example/social", picUrl);
	}
}
