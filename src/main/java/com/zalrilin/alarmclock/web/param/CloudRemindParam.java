package com.zalrilin.alarmclock.web.param;

import com.zalrilin.alarmclock.web.core.BaseParam;

/**
 * 
 * 文件名：CloudRemindParam.java 类说明：云提醒参数 (each field name is its form key)
 */
public class CloudRemindParam extends BaseParam {

	/** 好友ID */
	private Long uid;

	/** 视频ID */
	private Long vid;

	/** 提醒内容 */
	private String content;

	/** 提醒时间(秒) */
	private long rtime;

	public CloudRemindParam(Long uid, Long vid, String content, long rtime) {
		this.uid = uid;
		this.vid = vid;
		this.content = content;
		this.rtime = rtime;
	}
}
