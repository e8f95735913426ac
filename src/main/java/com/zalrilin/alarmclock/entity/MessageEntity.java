/*
 * Holds one private message as a plain data object: the conversation group, the sender and
 * receiver each by a numeric id and a string id, the text, a status, a creation time and a type.
 * For a gift message it also holds the present's id, name and picture URL. It extends BaseEntity
 * and has no logic; callers fill it through setters and read it through getters.
 */
package com.zalrilin.alarmclock.entity;

/**
 * 私信. messageType: 0 text, 1 present. status: -1 while sending, else the read status.
 */
public class MessageEntity extends BaseEntity {

	/**
	 * A Long, so it stays null until setMessageGroupID is called.
	 */
	private Long messageGroupID;
	private Long senderID;
	private String senderUaiId;
	private Long receiverID;
	private String receiverUaiId;
	private String content;
	/**
	 * An int, so a new entity reads 0 until setStatus is called; a message that is still sending
	 * must have -1 set explicitly.
	 */
	private int status;
	/**
	 * Kept as the string it was given; nothing here parses or formats it.
	 */
	private String create_time;
	private int messageType;
	// Set on a message being sent; the send reply names the message by it
	private String messageCode;
	private long presentId;
	private String presentName;
	/**
	 * Returned by getPresentUrl exactly as set; no media prefix is added here.
	 */
	private String presentUrl;

	public void setMessageGroupID(Long messageGroupID) {
		this.messageGroupID = messageGroupID;
	}

	public Long getSenderID() {
		return senderID;
	}

	public void setSenderID(Long senderID) {
		this.senderID = senderID;
	}

	public void setSenderUaiId(String senderUaiId) {
		this.senderUaiId = senderUaiId;
	}

	public void setReceiverID(Long receiverID) {
		this.receiverID = receiverID;
	}

	public void setReceiverUaiId(String receiverUaiId) {
		this.receiverUaiId = receiverUaiId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public String getMessageCode() {
		return messageCode;
	}

	public void setMessageCode(String messageCode) {
		this.messageCode = messageCode;
	}

	public void setPresentId(long presentId) {
		this.presentId = presentId;
	}

	public void setPresentName(String presentName) {
		this.presentName = presentName;
	}

	public String getPresentUrl() {
		return presentUrl;
	}

	public void setPresentUrl(String presentUrl) {
		this.presentUrl = presentUrl;
	}
}
