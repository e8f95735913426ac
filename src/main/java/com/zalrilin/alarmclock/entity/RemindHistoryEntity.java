/*
 * Records one firing of a reminder: which reminder and assistant it came from, the owner's uaiId,
 * the video by id and by file path, the text shown, when it fired and whether it was read. It also
 * carries copies of the reminder's cycle, month, day and week, plus a start and an end time. Its
 * only logic is getThumbnail, which asks UAiCache for the video's picture.
 */
package com.zalrilin.alarmclock.entity;

import android.graphics.Bitmap;

import com.zalrilin.alarmclock.common.UAiCache;

/**
 * 提醒历史记录 (table uai_remind_history)
 */
public class RemindHistoryEntity extends BaseEntity {

	private Long remindId;
	private Long assistantId;
	private String uaiId;
	private Long videoId;
	private String videoPath;
	private String content;
	/**
	 * A Long, so it reads null until set, while startTime and endTime are primitive longs and read
	 * 0.
	 */
	private Long remindTime;
	private boolean read;
	private long startTime;
	private long endTime;
	private int cycle;
	private int month;
	private int day;
	private int week;

	public Long getRemindId() {
		return remindId;
	}

	public void setRemindId(Long remindId) {
		this.remindId = remindId;
	}

	public Long getAssistantId() {
		return assistantId;
	}

	public void setAssistantId(Long assistantId) {
		this.assistantId = assistantId;
	}

	public String getUaiId() {
		return uaiId;
	}

	public void setUaiId(String uaiId) {
		this.uaiId = uaiId;
	}

	public Long getVideoId() {
		return videoId;
	}

	public void setVideoId(Long videoId) {
		this.videoId = videoId;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Long getRemindTime() {
		return remindTime;
	}

	public void setRemindTime(Long remindTime) {
		this.remindTime = remindTime;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public int getCycle() {
		return cycle;
	}

	public void setCycle(int cycle) {
		this.cycle = cycle;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	/**
	 * The picture of the reminded video, as the day view shows it.
	 */
	public Bitmap getThumbnail() {
		// A null videoId is passed as 0 instead of being unboxed. The picture is looked up in
		// UAiCache by assistant, owner id and video.
		return UAiCache.getAssistantVideoThumbnail(assistantId, uaiId, videoId == null ? 0 : videoId);
	}
}
