package com.zalrilin.alarmclock.web.param;

import com.zalrilin.alarmclock.web.core.BaseParam;

/**
 * 
 * 文件名：LoginParam.java 类说明：登录参数 (each field name is its form key)
 */
public class LoginParam extends BaseParam {

	/** 新浪微博授权token */
	private String accessToken;

	/** 新浪微博用户ID */
	private String weiboUid;

	/** 登录类型 */
	private String loginType;

	/** 设备唯一号 */
	private String deviceNumber;

	/** 设备类型 */
	private String deviceType;

	public LoginParam(String accessToken, String weiboUid, String loginType, String deviceNumber, String deviceType) {
		this.accessToken = accessToken;
		this.weiboUid = weiboUid;
		this.loginType = loginType;
		this.deviceNumber = deviceNumber;
		this.deviceType = deviceType;
	}
}
