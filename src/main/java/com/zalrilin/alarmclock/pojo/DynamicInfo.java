/*
 * Holds one activity-feed entry linking a member, a video and a log type code, and turns that code
 * into a display verb.
 */
package com.zalrilin.alarmclock.pojo;

import com.zalrilin.alarmclock.entity.MemberEntity;
import com.zalrilin.alarmclock.entity.VideoEntity;
import com.zalrilin.alarmclock.util.StringUtil;

import java.io.Serializable;

/**
 * 动态详情
 * 
 * 
 * 
 */
public class DynamicInfo implements Serializable {

	private long id;
	private String type;
	private MemberEntity member;
	private VideoEntity video;
	private String logType;
	private String unixCreateTime;
	
	/**
	 * Checks the codes in the order A1, A2, A6, A7 and returns the matching Chinese label; A3 to
	 * A5 or any other code falls through to an empty string. Example: "A6" yields "悄悄喜欢".
	 */
	public String getLogTypeStr(){
		return StringUtil.equals(this.logType, "A1")?"发布了":
			StringUtil.equals(this.logType, "A2")?"喜欢了":
				StringUtil.equals(this.logType, "A6")?"悄悄喜欢":
					StringUtil.equals(this.logType, "A7")?"分享了":"";
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public MemberEntity getMember() {
		return member;
	}

	public void setMember(MemberEntity member) {
		this.member = member;
	}

	public VideoEntity getVideo() {
		return video;
	}

	public void setVideo(VideoEntity video) {
		this.video = video;
	}

	public String getLogType() {
		return logType;
	}

	public void setLogType(String logType) {
		this.logType = logType;
	}

	public String getUnixCreateTime() {
		return unixCreateTime;
	}

	public void setUnixCreateTime(String unixCreateTime) {
		this.unixCreateTime = unixCreateTime;
	}




}
