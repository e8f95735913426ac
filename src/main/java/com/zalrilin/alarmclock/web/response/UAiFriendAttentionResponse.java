/*
 * Reads an integer relationship code from "result" and carries the constructor's position back for
 * the caller. The code starts at -1, so an unparsed reply stays distinguishable. The helpers
 * compare that code: isSuccessful for any value from 0 up, isUnFollowed for 0, and
 * isTogetherFollowed for 2.
 */
package com.zalrilin.alarmclock.web.response;

import com.zalrilin.alarmclock.web.base.UAiBaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class UAiFriendAttentionResponse extends UAiBaseResponse {
	private int relationship = -1;
	private int position;
	
	public UAiFriendAttentionResponse(String response,int position) {
		super();
		this.position=position;
		doResponse(response);
	}

	@Override
	public void doResponse(String response) {
		try {
			if (checkStatus(response)) {
				response = response.replaceAll("[\\t\\n\\r]", "");
				JSONObject obj = new JSONObject(response);
				try{
					relationship = obj.getInt("result");
				}catch(JSONException exception){
					exception.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getRelationship() {
		return relationship;
	}

	public int getPosition() {
		return position;
	}
	
	public boolean isSuccessful(){
		return relationship >= 0;
	}
	
	/**
	 * Any non-zero code, including the initial -1, returns true here, so callers check
	 * isSuccessful first.
	 */
	public boolean isFollowed(){
		return relationship != 0;
	}
	
	public boolean isUnFollowed(){
		return relationship == 0;
	}
	public boolean isTogetherFollowed(){
		return relationship == 2;
	}

}
