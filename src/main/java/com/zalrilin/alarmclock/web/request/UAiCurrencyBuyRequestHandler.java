/*
 * Asks the server to add currency for a product, sending a device type, the given key, the product
 * id and a fixed channel; the reply is parsed as a recharge purchase.
 */
package com.zalrilin.alarmclock.web.request;

import com.zalrilin.alarmclock.web.base.UAiBaseHttpRequestHandler;
import com.zalrilin.alarmclock.web.core.BaseResponse;
import com.zalrilin.alarmclock.web.response.UAiRechargeBuyResponse;

public class UAiCurrencyBuyRequestHandler extends UAiBaseHttpRequestHandler {

	private long productId;
	private String key;

	public UAiCurrencyBuyRequestHandler(long productId, String key) {
		this.productId = productId;
		this.key = key;
	}

	@Override
	public String getURL() {
		// The key is inserted as given, without encoding.
		return String.format("%s/api/add-currency/?deviceType=2&changKey=%s&productID=%s&channel=%s", "http://social.alarmclock.example", key, productId, "zalrilin");
	}

	@Override
	public BaseResponse makeResponse(String responseBody) {
		return new UAiRechargeBuyResponse(responseBody);
	}

}
