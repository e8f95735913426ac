package com.zalrilin.alarmclock.web.param;

import com.zalrilin.alarmclock.web.core.BaseParam;

/**
 * 
 * 文件名：CommentParam.java 类说明：发表评论参数 (each field name is its form key)
 */
public class CommentParam extends BaseParam {

	/** 视频ID */
	private Long vid;

	/** 评论者ID */
	private Long uid;

	/** 评论内容 */
	private String content;

	/** 评论时间(毫秒) */
	private String time;

	public CommentParam(Long vid, Long uid, String content, String time) {
		this.vid = vid;
		this.uid = uid;
		this.content = content;
		this.time = time;
	}
}
