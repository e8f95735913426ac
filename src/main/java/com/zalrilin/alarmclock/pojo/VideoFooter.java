/*
 * Pairs a gift (name, picture path, id) with the sending member inherited from BasePojo, and
 * builds the gift picture's full URL.
 */
package com.zalrilin.alarmclock.pojo;

import java.io.Serializable;

/**
 * 视频礼物
 * 
 *
 */
public class VideoFooter extends BasePojo implements Serializable {
	
	private String presentName;
	private String presentPicUrl;
	private Long presentId;
	
	public String getPresentName() {
		return presentName;
	}
	public void setPresentName(String presentName) {
		this.presentName = presentName;
	}
	public String getPresentPicUrl() {
		return presentPicUrl;
	}
	public void setPresentPicUrl(String presentPicUrl) {
		this.presentPicUrl = presentPicUrl;
	}
	
	public Long getPresentId() {
		return presentId;
	}
	public void setPresentId(Long presentId) {
		this.presentId = presentId;
	}
	
	/**
	 * Prepends the media prefix unconditionally, so presentPicUrl is always treated as a path
	 * relative to that prefix, with no http check as in the other URL builders.
	 */
	public String getFullPresentPicUrl(){
		return String.format("%s%s", "http://s1.media.example/social",this.presentPicUrl);
	}

}
