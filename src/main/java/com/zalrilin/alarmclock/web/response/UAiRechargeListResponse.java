/*
 * Parses a "result" array of recharge options into Currency objects. Each gets an id, its
 * VirtualCurrency amount, the Present count as extra currency, a price, a ChangKey string and a
 * status.
 */
package com.zalrilin.alarmclock.web.response;

import com.zalrilin.alarmclock.pojo.Currency;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class UAiRechargeListResponse extends UAiBaseResponse {
	private ArrayList<Currency> currencies;

	public UAiRechargeListResponse(String response) {
		super(response);
	}

	@Override
	public void doResponse(String response) {
		try {
			if (checkStatus(response)) {
				Pattern p = Pattern.compile("[\\t\\n\\r]");
				Matcher m = p.matcher(response);
				response = m.replaceAll("");
				JSONObject jsonObject = new JSONObject(response);
				JSONArray jsonArray = jsonObject.getJSONArray("result");
				// An empty array leaves currencies null rather than an empty list.
				if (jsonArray != null && jsonArray.length() > 0) {
					int length = jsonArray.length();
					currencies = new ArrayList<Currency>(length);
					for (int i = 0; i < length; i++) {
						JSONObject jsonObject2 = jsonArray.getJSONObject(i);
						Currency currency = new Currency();
						currency.setId(jsonObject2.getLong("ID"));
						currency.setVirtualCurrency(jsonObject2.getInt("VirtualCurrency"));
						currency.setExtraCurrency(jsonObject2.getInt("Present"));
						// The price is read as a double and narrowed to float, so 6 becomes 6.0f
						// and 12.5 becomes 12.5f; values with many digits lose precision.
						Double price = jsonObject2.getDouble("Price");
						if (price != null) {
							currency.setPrice(price.floatValue());
						}
						currency.setChangKey(jsonObject2.getString("ChangKey"));
						currency.setStatus(jsonObject2.getInt("Status"));
						currencies.add(currency);
					}
				}
			}
		} catch (Exception e) {
			// Only the trace is printed; entries parsed before the failure stay in the list.
			e.printStackTrace();
		}
	}
	
	public ArrayList<Currency> getCurrencies() {
		return currencies;
	}

}
