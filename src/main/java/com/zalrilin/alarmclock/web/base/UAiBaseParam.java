/*
 * Carries the user ID, login token, device type, channel and version code that BaseParam turns
 * into request parameters by reflection. Each parameter is named after its field, so renaming a
 * field renames the parameter sent to the server. The no-argument constructor takes the user from
 * the application's static session; the other constructors take explicit values.
 */
package com.zalrilin.alarmclock.web.base;

import com.zalrilin.alarmclock.application.UAiApplication;
import com.zalrilin.alarmclock.web.core.BaseParam;

/**
 * 
 * 文件名：UAiBaseParam.java 类说明：基本参数
 */
public class UAiBaseParam extends BaseParam {
	
	/** 用户ID */
	private long userID;
	
	/** 登入成功后返回的TOKEN */
	private String zalrilin_token;
	
	/** 设备类型 */
	private String deviceType = "2";
	
	/** 渠道 */
	private String channel = "zalrilin";
	
	/** 版本号 */
	private String versionCode = "2.2";
	
	/**
	 * Copies UAiApplication's static user ID and token once, when the object is built. Later
	 * changes to those statics do not reach an existing param.
	 */
	public UAiBaseParam() {
		this.userID = UAiApplication.mUserId;
		this.zalrilin_token = UAiApplication.mUaiToken;
	}
	
	/**
	 * A null token is still sent, as the text "null", because BaseParam formats every value with
	 * String.valueOf.
	 */
	public UAiBaseParam(long userID, String token) {
		this.userID = userID;
		this.zalrilin_token = token;
	}
	
	/**
	 * Leaves userID at 0 and zalrilin_token null. The defaults for deviceType and channel still
	 * apply.
	 */
	public UAiBaseParam(String versionCode) {
		this.versionCode = versionCode;
	}
	
	public long getUserID() {
		return userID;
	}
	
	public void setUserID(long userID) {
		this.userID = userID;
	}
	
	public String getZalrilin_token() {
		return zalrilin_token;
	}
	
	public void setZalrilin_token(String zalrilin_token) {
		this.zalrilin_token = zalrilin_token;
	}
	
	public String getDeviceType() {
		return deviceType;
	}
	
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
	
	public String getChannel() {
		return channel;
	}
	
	public void setChannel(String channel) {
		this.channel = channel;
	}
	
	public String getVersionCode() {
		return versionCode;
	}
	
	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}
	
}
