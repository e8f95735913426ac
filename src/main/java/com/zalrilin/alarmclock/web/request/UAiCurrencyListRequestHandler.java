/*
 * Fetches the currency product list for device type 2, parses it as a recharge list, and supplies
 * a fixed cache key.
 */
package com.zalrilin.alarmclock.web.request;

import com.zalrilin.alarmclock.web.base.UAiBaseHttpRequestHandler;
import com.zalrilin.alarmclock.web.core.BaseResponse;
import com.zalrilin.alarmclock.web.response.UAiRechargeListResponse;

public class UAiCurrencyListRequestHandler extends UAiBaseHttpRequestHandler {

	@Override
	public String getURL() {
		return String.format("%s/api/chang-currency-list/?deviceType=2", "http://social.alarmclock.example");
	}

	@Override
	public BaseResponse makeResponse(String responseBody) {
		return new UAiRechargeListResponse(responseBody);
	}

	@Override
	public String getCacheUrl() {
		// Unlike the URL, the key does not include the device type.
		return "chang-currency-list";
	}

}
