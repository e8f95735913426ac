package com.zalrilin.alarmclock.web.param;

import com.zalrilin.alarmclock.web.core.BaseParam;

/**
 * 
 * 文件名：MessageParam.java 类说明：发送私信参数 (each field name is its form key)
 */
public class MessageParam extends BaseParam {

	/** 接收者ID */
	private String uid;

	/** 私信内容 */
	private String content;

	/** 私信标识 */
	private String messageCode;

	public MessageParam(String uid, String content, String messageCode) {
		this.uid = uid;
		this.content = content;
		this.messageCode = messageCode;
	}
}
