/*
 * Parses a "result" array of gift entries into Present objects holding id, price, image URL and
 * popularity, and flags isParseError when anything in the parse throws.
 */
package com.zalrilin.alarmclock.web.response;

import com.zalrilin.alarmclock.pojo.Present;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 礼物列表 response
 */
public class UAiPresentListResponse extends UAiBaseResponse {
	/**
	 * 礼物列表
	 */
	private ArrayList<Present> presents;

	public UAiPresentListResponse(String response) {
		super(response);
	}

	@Override
	public void doResponse(String response) {
		try {
			// When checkStatus rejects the reply, nothing is parsed and presents stays null.
			if (checkStatus(response)) {
				Pattern p = Pattern.compile("[\\t\\n\\r]");
				Matcher m = p.matcher(response);
				response = m.replaceAll("");
				JSONObject jsonObject = new JSONObject(response);
				JSONArray jsonArray = jsonObject.getJSONArray("result");
				int size = jsonArray.length();
				// An empty array also leaves presents null rather than an empty list.
				if (size != 0) {
					presents = new ArrayList<Present>(size);
					for (int i = 0; i < size; i++) {
						JSONObject jsonPresent = jsonArray.getJSONObject(i);
						Present present = new Present();
						present.setId(jsonPresent.getLong("GoodsID"));
						present.setPrice(jsonPresent.getInt("GoodsPrice"));
						present.setUrl(jsonPresent.getString("GoodsImgUrl"));
						present.setPopularity(jsonPresent.getInt("Popularity"));
						presents.add(present);
					}
				}
			}
		} catch (Exception e) {
			// The list is created before the loop, so a failing entry leaves the earlier presents
			// in it alongside the flag.
			isParseError = true;
		}
	}

	public ArrayList<Present> getPresents() {
		return presents;
	}
}
