/*
 * Summarizes one message group: the group id, the last message text and time, and a status, with
 * member identity and names inherited from BasePojo.
 */
package com.zalrilin.alarmclock.pojo;

import java.io.Serializable;

/**
 * 消息组
 * 
 *
 */
public class GroupMessage extends BasePojo implements Serializable {
	
	private Long groupId;//组ID
	private String lastMessageContent;//最后一条消息内容
	private String lastMessageDateTime;//最后一条消息时间
	/**
	 * Starts at 1 rather than Java's default 0, so a new group carries status 1 until a setter
	 * changes it.
	 */
	private int messageStatus=1;//消息状态
	
	public Long getGroupId() {
		return groupId;
	}
	public void setGroupId(Long groupId) {
		this.groupId = groupId;
	}
	public String getLastMessageContent() {
		return lastMessageContent;
	}
	public void setLastMessageContent(String lastMessageContent) {
		this.lastMessageContent = lastMessageContent;
	}
	public String getLastMessageDateTime() {
		return lastMessageDateTime;
	}
	public void setLastMessageDateTime(String lastMessageDateTime) {
		this.lastMessageDateTime = lastMessageDateTime;
	}
	public int getMessageStatus() {
		return messageStatus;
	}
	public void setMessageStatus(int messageStatus) {
		this.messageStatus = messageStatus;
	}
	
	

}
