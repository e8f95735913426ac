/*
 * Holds the text of one memo, with no logic beyond getting and setting content.
 */
package com.zalrilin.alarmclock.entity;

/**
 * 提醒便签 (table uai_remind_memo)
 */
public class RemindMemoEntity extends BaseEntity {

	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
