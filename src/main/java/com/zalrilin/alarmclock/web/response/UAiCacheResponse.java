/*
 * Turns a server reply into a CachePojo of cache durations. doResponse acts only when checkStatus
 * accepts the text. It strips tabs and line breaks, reads the "result" object, and copies each
 * positive numeric entry, multiplied by 1000, into the matching setter. Entries that are missing,
 * not numeric, zero or negative leave that CachePojo field untouched. A parse failure is printed
 * and swallowed, so getCachePojo returns null if the reply was rejected or had no "result" object.
 */
package com.zalrilin.alarmclock.web.response;

import com.zalrilin.alarmclock.pojo.CachePojo;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;

import org.json.JSONObject;

public class UAiCacheResponse extends UAiBaseResponse {
	/**
	 * Null until a "result" object is read. It is created before any setter runs, so a later
	 * failure still leaves a partly filled instance.
	 */
	private CachePojo cachePojo;

	public UAiCacheResponse(String content) {
		super(content);
	}

	@Override
	public void doResponse(String content) {
		try {
			if (checkStatus(content)) {
				content = content.replaceAll("[\\t\\n\\r]", "");
				JSONObject obj = new JSONObject(content);
				JSONObject jsonObject = obj.getJSONObject("result");
				if (jsonObject != null) {
					cachePojo = new CachePojo();
					// optLong with default 0 gives 0 for an absent or non-numeric key, and the
					// time > 0 guard then skips it. For example, 300 is stored as 300000.
					long time = jsonObject.optLong("AipaiTypePicCache", 0);
					if (time > 0) {
						cachePojo.setAipaiTypePicCache(time * 1000);
					}
					// Each following key repeats the same read, guard and scale by 1000. time is
					// reused, so every block must reassign it before its guard.
					time = jsonObject.optLong("AipaiTypeListCache", 0);
					if (time > 0) {
						cachePojo.setAipaiTypeListCache(time * 1000);
					}
					time = jsonObject.optLong("AipaiNewListCache", 0);
					if (time > 0) {
						cachePojo.setAipaiNewListCache(time * 1000);
					}
					time = jsonObject.optLong("AipaiFollowListCache", 0);
					if (time > 0) {
						cachePojo.setAipaiFollowListCache(time * 1000);
					}
					time = jsonObject.optLong("ActionListCache", 0);
					if (time > 0) {
						cachePojo.setActionListCache(time * 1000);
					}
					time = jsonObject.optLong("RankListHongRenCache", 0);
					if (time > 0) {
						cachePojo.setRankListHongRenCache(time * 1000);
					}
					time = jsonObject.optLong("RankListAssistantCache", 0);
					if (time > 0) {
						cachePojo.setRankListAssistantCache(time * 1000);
					}
					time = jsonObject.optLong("RankListZalriLinCache", 0);
					if (time > 0) {
						cachePojo.setRankListZalriLinCache(time * 1000);
					}
					time = jsonObject.optLong("UserSpaceCache", 0);
					if (time > 0) {
						cachePojo.setUserSpaceCache(time * 1000);
					}
					time = jsonObject.optLong("UserCenterCache", 0);
					if (time > 0) {
						cachePojo.setUserCenterCache(time * 1000);
					}
					time = jsonObject.optLong("GoodsListCache", 0);
					if (time > 0) {
						cachePojo.setGoodsListCache(time * 1000);
					}
					time = jsonObject.optLong("ChangListCache", 0);
					if (time > 0) {
						cachePojo.setChangListCache(time * 1000);
					}
					time = jsonObject.optLong("FriendListCache", 0);
					if (time > 0) {
						cachePojo.setFriendListCache(time * 1000);
					}
					time = jsonObject.optLong("FollowListCache", 0);
					if (time > 0) {
						cachePojo.setFollowListCache(time * 1000);
					}
					time = jsonObject.optLong("FansListCache", 0);
					if (time > 0) {
						cachePojo.setFansListCache(time * 1000);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public CachePojo getCachePojo() {
		return cachePojo;
	}

}
