package com.zalrilin.alarmclock.pojo;

import com.zalrilin.alarmclock.util.StringUtil;

import java.io.Serializable;

/**
 * 活动 (campaign list item): id, name and banner picture
 */
public class ActivityInfo implements Serializable {

	private long id;
	private String name;
	private String url;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * A relative banner path gets the media prefix.
	 */
	public String getFullUrl() {
		if (StringUtil.isBlank(url) || StringUtil.startWith(url, "http")) {
			return url;
		}
		return String.format("%s%s", "http://s1.media.example/social", url);
	}
}
