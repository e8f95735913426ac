/*
 * Holds one campaign's details as a serializable data object: its id and name, the note, reward
 * and rule texts, a due time kept as a string, whether the user has joined and how many users have
 * joined.
 */
package com.zalrilin.alarmclock.pojo;

import java.io.Serializable;

/**
 * 活动详情
 */
public class ActivityDetailInfo implements Serializable {

	private long id;
	private String name;
	private String note;
	private String reward;
	private String rule;
	private String dueTime;
	/**
	 * Defaults to false, so a detail that is never filled reads as not joined.
	 */
	private boolean hasJoin;
	private int joinUserNumber;

	public void setId(long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getReward() {
		return reward;
	}

	public void setReward(String reward) {
		this.reward = reward;
	}

	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	public void setDueTime(String dueTime) {
		this.dueTime = dueTime;
	}

	public boolean isHasJoin() {
		return hasJoin;
	}

	public void setHasJoin(boolean hasJoin) {
		this.hasJoin = hasJoin;
	}

	public void setJoinUserNumber(int joinUserNumber) {
		this.joinUserNumber = joinUserNumber;
	}
}
