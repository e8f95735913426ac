package com.zalrilin.alarmclock.web.param;

import com.zalrilin.alarmclock.web.core.BaseParam;

/**
 * 
 * 文件名：MemberInfoParam.java 类说明：修改用户资料参数 (each field name is its form key)
 */
public class MemberInfoParam extends BaseParam {

	/** 修改类型 */
	private String type;

	/** 修改的字段名 */
	private String colName;

	/** 字段值 */
	private String value;

	public MemberInfoParam(String type, String colName, String value) {
		this.type = type;
		this.colName = colName;
		this.value = value;
	}
}
