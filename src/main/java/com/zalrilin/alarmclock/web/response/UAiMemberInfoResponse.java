/*
 * Parses the reply to a single-profile-field update, copying back only the field or fields that
 * colName names into a fresh MemberEntity.
 */
package com.zalrilin.alarmclock.web.response;

import com.zalrilin.alarmclock.entity.MemberEntity;
import com.zalrilin.alarmclock.util.StringUtil;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;

import org.json.JSONObject;

public class UAiMemberInfoResponse extends UAiBaseResponse {

	private MemberEntity member;

	private String colName;

	/**
	 * colName is assigned first because doResponse branches on it.
	 */
	public UAiMemberInfoResponse(String colName, String response) {
		this.colName = colName;
		doResponse(response);
	}

	@Override
	public void doResponse(String response) {
		try {

			if (checkStatus(response)) {
				response = response.replaceAll("[\\t\\n\\r]", "");
				JSONObject jsonObject = new JSONObject(response);
				jsonObject = jsonObject.getJSONObject("result");
				// The member is created before the branch, so an unknown colName gives an empty
				// but non-null MemberEntity.
				member = new MemberEntity();

				if (StringUtil.equals("NickName", colName)) {
					member.setNickName(jsonObject.getString("NickName"));
				} else if (StringUtil.equals("Gender", colName)) {
					member.setSex(jsonObject.getInt("Gender"));
				} else if (StringUtil.equals("BirthDay", colName)) {
					member.setAge(jsonObject.getInt("Age"));
					member.setConstellation(jsonObject.getString("Constellation"));
				} else if (StringUtil.equals("Signature", colName)) {
					member.setSignature(jsonObject.getString("Signature"));
				} else if (StringUtil.equals("Areas", colName)) {
					member.setProvinceId(jsonObject.getInt("ProvinceID"));
					member.setCityId(jsonObject.getInt("CityID"));
				}

			}
		} catch (Exception e) {
			 e.printStackTrace();
		}
	}

	public String getColName() {
		return colName;
	}

	public MemberEntity getMember() {
		return member;
	}

}
