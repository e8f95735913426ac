package com.zalrilin.alarmclock.web.param;

import com.zalrilin.alarmclock.web.core.BaseParam;

/**
 * 
 * 文件名：CommentReplyParam.java 类说明：回复评论参数 (each field name is its form key)
 */
public class CommentReplyParam extends BaseParam {

	/** 视频ID */
	private Long vid;

	/** 回复者ID */
	private Long uid;

	/** 被回复者ID */
	private Long ruid;

	/** 回复内容 */
	private String content;

	/** 回复时间(毫秒) */
	private String time;

	public CommentReplyParam(Long vid, Long uid, Long ruid, String content, String time) {
		this.vid = vid;
		this.uid = uid;
		this.ruid = ruid;
		this.content = content;
		this.time = time;
	}
}
