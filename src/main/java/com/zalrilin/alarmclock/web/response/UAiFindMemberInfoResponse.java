/*
 * Parses one member profile from the reply's "result" object into a MemberEntity, covering
 * identity, age and birthday, counters, location, account flags and push settings. Every key is
 * required except the two Weibo fields, which are copied only when present. On an exception the
 * stack trace is printed, and currentMember keeps whatever was set before the failing key.
 */
package com.zalrilin.alarmclock.web.response;

import com.zalrilin.alarmclock.entity.MemberEntity;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;

import org.json.JSONObject;

public class UAiFindMemberInfoResponse extends UAiBaseResponse {
	private MemberEntity currentMember;

	public UAiFindMemberInfoResponse(String response) {
		super(response);
	}

	@Override
	public void doResponse(String response) {
		try {
			if (checkStatus(response)) {
				response = response.replaceAll("[\\t\\n\\r]", "");
				JSONObject resultObj = new JSONObject(response)
						.getJSONObject("result");
				// The entity is created before any field is read, so a failed parse leaves a
				// non-null, partly filled member rather than null.
				currentMember = new MemberEntity();
				currentMember.setId(resultObj.getLong("UserID"));
				currentMember.setUaiId(resultObj.getString("ZalrilinID"));
				currentMember.setNickName(resultObj.getString("NickName"));
				currentMember.setSex(resultObj.getInt("Gender"));
				currentMember.setAge(resultObj.getInt("Age"));
				currentMember.setBirthDay(resultObj.getString("BirthDay"));
				currentMember.setConstellation(resultObj
						.getString("Constellation"));
				currentMember.setPopularityNumber(resultObj
						.getInt("PopularityNumbers"));
				currentMember.setFansNumber(resultObj.getInt("FansNumbers"));
				currentMember
						.setPresentNumber(resultObj.getInt("GoodsNumbers"));
				currentMember.setLoveNumber(resultObj.getInt("LikeNumbers"));
				currentMember.setSignature(resultObj.getString("Signature"));
				currentMember.setAvatar(resultObj.getString("Avatar"));
				currentMember.setCoverUrl(resultObj.getString("CoverUrl"));
				currentMember.setIntroduceVideoUrl(resultObj.getString("IntroduceVideoUrl"));
				currentMember.setProvince(resultObj.getString("Province"));
				currentMember.setCity(resultObj.getString("City"));
				currentMember.setProvinceId(resultObj.getInt("ProvinceID"));
				currentMember.setCityId(resultObj.getInt("CityID"));
				currentMember.setSourceName(resultObj.getString("SourceName"));
				// has() guards these two keys because getString would throw on an absent key and
				// abandon all the fields after it.
				if(resultObj.has("WeiboNickName")){
				    currentMember.setWeiboNickName(resultObj.getString("WeiboNickName"));  
				}
				if(resultObj.has("WeiboAvatar")){
	                currentMember.setWeiboAvatar(resultObj.getString("WeiboAvatar"));  
	            }
			   
				currentMember.setVirtualCurrency(resultObj.getInt("VirtualCurrency"));
				// These four flags become true only for 1; 0 or any other integer gives false.
				currentMember.setAllowMessage(resultObj.getInt("IsAllowMessage") == 1);
				currentMember.setQuietlyLike(resultObj.getInt("QuietlyLike") == 1);
				currentMember.setBindSinaWeibo(resultObj.getInt("IsBindSinaWeibo") == 1);
				currentMember.setBindMobile(resultObj.getInt("IsBindMobile") == 1);
				
				// Push settings are kept as the raw integers sent, unlike the flags above.
				currentMember.setReceiveLikePush(resultObj.getInt("ReceiveLikePush"));
				currentMember.setReceiveMessagePush(resultObj.getInt("ReceiveMessagePush"));
				currentMember.setReceiveFollowPush(resultObj.getInt("ReceiveFollowPush"));
				currentMember.setReceiveVideoPush(resultObj.getInt("ReceiveVideoPush"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public MemberEntity getCurrentMember() {
		return currentMember;
	}
}
