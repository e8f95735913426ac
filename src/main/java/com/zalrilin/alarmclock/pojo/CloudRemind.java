/*
 * Describes one reminder: a message, an optional video and picture, a remind time string and an
 * accept status, plus the sender identity inherited from BasePojo. Relative media paths are turned
 * into full URLs with the shared media prefix. The remind string is parsed into a Calendar to tell
 * whether the time has passed. Local file paths for the video and its thumbnail are built from the
 * inherited uaiId and the videoId.
 */
package com.zalrilin.alarmclock.pojo;

import android.os.Environment;

import com.zalrilin.alarmclock.util.DateUtil;
import com.zalrilin.alarmclock.util.StringUtil;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class CloudRemind extends BasePojo implements Serializable {
	

	private long rid;// 提醒ID
	private String content;// 留言
	private long videoId;
	private String videoUrl;// 视频URL
	private String picUrl;// 图片URL
	private String remindTime;// 提醒时间
	private String createTime;// 创建时间
	private int acceptType;// 接受状态，0：未回应；1：接受
	
	
	public long getRid() {
		return rid;
	}
	public void setRid(long rid) {
		this.rid = rid;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public long getVideoId() {
		return videoId;
	}
	public void setVideoId(long videoId) {
		this.videoId = videoId;
	}
	public String getVideoUrl() {
		return videoUrl;
	}
	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
	public String getPicUrl() {
		return picUrl;
	}
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
	public String getRemindTime() {
		return remindTime;
	}
	public void setRemindTime(String remindTime) {
		this.remindTime = remindTime;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public int getAcceptType() {
		return acceptType;
	}
	public void setAcceptType(int acceptType) {
		this.acceptType = acceptType;
	}
	
	/**
	 * Only acceptType 1 counts as accepted and only 0 as unanswered; any other value makes both
	 * checks false.
	 */
	public boolean isAccept(){
		return this.acceptType==1;
	}
	
	public boolean isUnAnswer(){
		return this.acceptType==0;
	}
	
	/**
	 * Prefixes only non-blank values that lack "http" anywhere in the text; blank or null values
	 * come back unchanged. Example: "/v/7.mp4" becomes the media prefix followed by "/v/7.mp4".
	 */
	public String getFullVideoUrl(){
		return (StringUtil.isNotBlank(this.videoUrl) && !StringUtil.contains(this.videoUrl, "http"))?String.format("%s%s", "http://s1.media.example/social",this.videoUrl):this.videoUrl;
	}

	public String getFullPicUrl(){
		return (StringUtil.isNotBlank(this.picUrl) && !StringUtil.contains(this.picUrl, "http"))?String.format("%s%s", "http://s1.media.example/social",this.picUrl):this.picUrl;
	}
	
	/**
	 * Parses remindTime through DateUtil.parseFullDate and sets the result on a fresh Calendar in
	 * the default time zone and locale.
	 */
	public Calendar getRemindCalendar(){

		Date remindDate=DateUtil.parseFullDate(this.remindTime);
		
		Calendar calendar=Calendar.getInstance();
		calendar.setTime(remindDate);
		
		return calendar;
	}
	
	public String getAssistantVideoName(){
		return String.format("video_%s.mp4",this.getVideoId());
	}
	
	public String getAssistantVideoPath(){
		// Example: uaiId "u1" and videoId 42 give <external
		// storage>/zalrilin/sns/assistant_u1/video/video_42.mp4.
		return String.format("%s%sassistant_%s/video/video_%s.mp4", Environment.getExternalStorageDirectory(), "/zalrilin/sns/",this.getUaiId(),this.getVideoId());
	}

	public String getAssistantVideoThumbnailName(){
		return String.format("video_%s.png",this.getVideoId());
	}
	
	public String getAssistantVideoPicPath(){
		return String.format("%s%sassistant_%s/video/video_%s.png", Environment.getExternalStorageDirectory(), "/zalrilin/sns/",this.getUaiId(),this.getVideoId());
	}

	/**
	 * A reminder whose time equals the current millisecond already counts as out of time.
	 */
	public boolean isOutOfTime(){
		Calendar remindCalendar=getRemindCalendar();
		return remindCalendar.getTimeInMillis()<=System.currentTimeMillis();
	}
	

	}
