/*
 * Holds one reminder row as plain data. It records whose reminder it is, which assistant and video
 * it plays, how it repeats, when it fires and the note shown with it. The month, day, week, hour
 * and minute fields carry the parts of the schedule beside the full remindTime. The history and
 * read flags mark entries built for the day view; no method computes anything.
 */
package com.zalrilin.alarmclock.entity;

/**
 * 提醒 (table uai_remind). cycle: 0 once, 1 every work day, 2 every day, 3 every week, 4 every
 * month, 5 every year.
 */
public class RemindEntity extends BaseEntity {

	private String uaiId;
	private Long assistantId;
	private Long videoId;
	/**
	 * Defaults to 0, so an entity whose cycle is never set counts as a one-time reminder.
	 */
	private int cycle;
	/**
	 * Boxed, so it stays null until set; unboxing it into a long before then throws
	 * NullPointerException.
	 */
	private Long remindTime;
	private String note;
	private int state;
	/**
	 * The fields from month through minute default to 0 when unset, so a real 0 cannot be told
	 * apart from a field that was never filled.
	 */
	private int month;
	private int day;
	private int week;
	private int hour;
	private int minute;
	private long createTime;
	// Set when the entry is built from a history record for the day view
	private boolean history;
	/**
	 * Defaults to false, so a new reminder reads as unread.
	 */
	private boolean read;

	public String getUaiId() {
		return uaiId;
	}

	public void setUaiId(String uaiId) {
		this.uaiId = uaiId;
	}

	public Long getAssistantId() {
		return assistantId;
	}

	public void setAssistantId(Long assistantId) {
		this.assistantId = assistantId;
	}

	public Long getVideoId() {
		return videoId;
	}

	public void setVideoId(Long videoId) {
		this.videoId = videoId;
	}

	public int getCycle() {
		return cycle;
	}

	public void setCycle(int cycle) {
		this.cycle = cycle;
	}

	public Long getRemindTime() {
		return remindTime;
	}

	public void setRemindTime(Long remindTime) {
		this.remindTime = remindTime;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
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

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public boolean isHistory() {
		return history;
	}

	public void setHistory(boolean history) {
		this.history = history;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
}
