package com.zalrilin.alarmclock.web.param;

import com.zalrilin.alarmclock.web.core.BaseParam;

/**
 * 
 * 文件名：FeedbackParam.java 类说明：意见反馈参数 (each field name is its form key)
 */
public class FeedbackParam extends BaseParam {

	/** 反馈内容 */
	private String content;

	/** 反馈时间(毫秒) */
	private String time;

	public FeedbackParam(String content, String time) {
		this.content = content;
		this.time = time;
	}
}
