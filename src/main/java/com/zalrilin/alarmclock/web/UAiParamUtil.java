/*
 * Builds a base request parameter from the user id and token held in UAiApplication's static
 * fields, read at the moment of each call.
 */
package com.zalrilin.alarmclock.web;

import com.zalrilin.alarmclock.application.UAiApplication;
import com.zalrilin.alarmclock.web.base.UAiBaseParam;

public class UAiParamUtil {

	public static UAiBaseParam buildBaseParam(){
		return new UAiBaseParam(UAiApplication.mUserId,UAiApplication.mUaiToken);
	}
	
}
