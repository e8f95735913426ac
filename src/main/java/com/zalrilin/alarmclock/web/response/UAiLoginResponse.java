/*
 * Parses a login reply into the signed-in member's profile, token and IDs, plus a flag for whether
 * free currency can be claimed. The constructor passes the raw reply to the base class. doResponse
 * reads everything from the nested "result" object.
 */
package com.zalrilin.alarmclock.web.response;

import com.zalrilin.alarmclock.entity.MemberEntity;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;

import org.json.JSONObject;

/**
 * [ 登入 ]
 * @description: UAiLoginResponse.java
 */
public class UAiLoginResponse extends UAiBaseResponse {

	/**
	 * This field is assigned before any field is read, so a parse that fails part way leaves a
	 * non-null but partly filled member.
	 */
	private MemberEntity currentMember;

	/**
	 * This stays false unless GetFreeAbi is present and equal to 1.
	 */
	private boolean canGetFreeMoney;

	public UAiLoginResponse(String response) {
		super(response);
	}

	@Override
	public void doResponse(String response) {
		try {

			if (checkStatus(response)) {
				response = response.replaceAll("[\\t\\n\\r]", "");
				JSONObject jsonObject = new JSONObject(response);
				jsonObject = jsonObject.getJSONObject("result");

				currentMember = new MemberEntity();
				currentMember.setId(jsonObject.getLong("UserID"));
				currentMember.setUaiToken(jsonObject.getString("ZalrilinToken"));
				currentMember.setUaiId(jsonObject.getString("ZalrilinID"));
				currentMember.setNickName(jsonObject.getString("NickName"));
				currentMember.setSex(jsonObject.getInt("Gender"));
				currentMember.setAge(jsonObject.getInt("Age"));
				currentMember.setBirthDay(jsonObject.getString("BirthDay"));
				currentMember.setConstellation(jsonObject.getString("Constellation"));
				currentMember.setPopularityNumber(jsonObject.getInt("PopularityNumbers"));
				currentMember.setFansNumber(jsonObject.getInt("FansNumbers"));
				currentMember.setPresentNumber(jsonObject.getInt("GoodsNumbers"));
				currentMember.setLoveNumber(jsonObject.getInt("LikeNumbers"));
				currentMember.setSignature(jsonObject.getString("Signature"));
				currentMember.setAvatar(jsonObject.getString("Avatar"));
				currentMember.setCoverUrl(jsonObject.getString("CoverUrl"));
				currentMember.setIntroduceVideoUrl(jsonObject.getString("IntroduceVideoUrl"));
				currentMember.setProvince(jsonObject.getString("Province"));
				currentMember.setCity(jsonObject.getString("City"));
				currentMember.setProvinceId(jsonObject.getInt("ProvinceID"));
				currentMember.setCityId(jsonObject.getInt("CityID"));
				currentMember.setSourceID(jsonObject.getInt("SourceID"));
				currentMember.setSourceName(jsonObject.getString("SourceName"));
				currentMember.setWeiboNickName(jsonObject.getString("WeiboNickName"));
				currentMember.setWeiboAvatar(jsonObject.getString("WeiboAvatar"));
				// VirtualCurrency, NewUser and GetFreeAbi are read with optInt, so when they are
				// missing the values are 0, false and false.
				currentMember.setVirtualCurrency(jsonObject.optInt("VirtualCurrency"));
				currentMember.setNewUser(jsonObject.optInt("NewUser") == 1 ? true : false);

				canGetFreeMoney = jsonObject.optInt("GetFreeAbi") == 1 ? true : false;
			}
		} catch (Exception e) {
			// Unlike the friend responses, this catch only prints the trace and does not set
			// isParseError.
			e.printStackTrace();
		}
	}

	public MemberEntity getCurrentMember() {
		return currentMember;
	}

	public boolean isCanGetFreeMoney() {
		return canGetFreeMoney;
	}

}
