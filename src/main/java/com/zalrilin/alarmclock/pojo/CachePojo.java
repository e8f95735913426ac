/*
 * Holds one set of cache durations, one long per screen or list (video categories, hot, new and
 * followed videos, activities, assistant rankings, user spaces, gifts, exchange items, friends,
 * follows and fans). Each field is seeded from a UAiConstant value when the object is built, and
 * callers read or replace it through a plain getter and setter pair. Nothing in this class uses
 * the values or checks them.
 */
package com.zalrilin.alarmclock.pojo;

import com.zalrilin.alarmclock.common.UAiConstant;

import java.io.Serializable;

/**
 * 缓存Pojo
 * 
 * 
 * 
 */
public class CachePojo implements Serializable {
	
	/**
	 * Every default is read from UAiConstant when the object is constructed, so changing a
	 * constant changes the starting values of all new instances; the unit is whatever those
	 * constants use.
	 */
	private long aipaiTypePicCache = UAiConstant.CACHE_TIME_TAKE_CATEGORY;// 视频列表分类图片缓存
	private long aipaiTypeListCache = UAiConstant.CACHE_TIME_TAKE_HOT_VIDEO;// 视频列表分类视频缓存
	private long aipaiNewListCache = UAiConstant.CACHE_TIME_TAKE_NEW_VIDEO;// 视频列表最新视频缓存
	private long aipaiFollowListCache = UAiConstant.CACHE_TIME_TAKE_FOLLOW_VIDEO;// 视频列表关注动态缓存
	private long actionListCache = UAiConstant.CACHE_TIME_ACTIVITY_LIST;// 活动列表缓存
	
	// 助手排行红人
	private long rankListHongRenCache = UAiConstant.CACHE_TIME_ASSISTANT_RED;
	// 助手排行优爱
	private long rankListZalriLinCache = UAiConstant.CACHE_TIME_ASSISTANT_RANK;
	// 助手排行运营助手
	private long rankListAssistantCache = UAiConstant.CACHE_TIME_ASSISTANT_DOWN;
	
	// 用户空间缓存
	private long userSpaceCache = UAiConstant.CACHE_TIME_FRIEND_SPACE;
	// 个人中心缓存
	private long userCenterCache = UAiConstant.CACHE_TIME_MY_SPACE_DATA;
	// 商品列表礼物缓存
	private long goodsListCache = UAiConstant.CACHE_TIME_PRESENT_LIST;
	// 换金列表缓存
	private long changListCache = UAiConstant.CACHE_TIME_MONEY_LIST;
	
	/**
	 * The three friend-relation lists have separate durations, so each can be tuned without
	 * touching the others.
	 */
	private long friendListCache = UAiConstant.CACHE_TIME_FRIEND_LIST;//好友列表
	private long followListCache = UAiConstant.CACHE_TIME_FRIEND_FOLLOW;//关注列表
	private long fansListCache = UAiConstant.CACHE_TIME_FRIEND_FANS;//粉丝列表
	
	
	
	/**
	 * Getters return the current per-instance value; a setter on one CachePojo does not affect the
	 * constants or any other instance.
	 */
	public long getAipaiTypePicCache() {
		return aipaiTypePicCache;
	}
	/**
	 * Setters store any long exactly as given, including zero or negative values; no range check
	 * happens here.
	 */
	public void setAipaiTypePicCache(long aipaiTypePicCache) {
		this.aipaiTypePicCache = aipaiTypePicCache;
	}
	public long getAipaiTypeListCache() {
		return aipaiTypeListCache;
	}
	public void setAipaiTypeListCache(long aipaiTypeListCache) {
		this.aipaiTypeListCache = aipaiTypeListCache;
	}
	public long getAipaiNewListCache() {
		return aipaiNewListCache;
	}
	public void setAipaiNewListCache(long aipaiNewListCache) {
		this.aipaiNewListCache = aipaiNewListCache;
	}
	public long getAipaiFollowListCache() {
		return aipaiFollowListCache;
	}
	public void setAipaiFollowListCache(long aipaiFollowListCache) {
		this.aipaiFollowListCache = aipaiFollowListCache;
	}
	public long getActionListCache() {
		return actionListCache;
	}
	public void setActionListCache(long actionListCache) {
		this.actionListCache = actionListCache;
	}
	/**
	 * The three ranking durations are independent fields, each seeded from its own constant, so
	 * one can change without the others.
	 */
	public long getRankListHongRenCache() {
		return rankListHongRenCache;
	}
	public void setRankListHongRenCache(long rankListHongRenCache) {
		this.rankListHongRenCache = rankListHongRenCache;
	}
	public long getRankListZalriLinCache() {
		return rankListZalriLinCache;
	}
	public void setRankListZalriLinCache(long rankListZalriLinCache) {
		this.rankListZalriLinCache = rankListZalriLinCache;
	}
	public long getRankListAssistantCache() {
		return rankListAssistantCache;
	}
	public void setRankListAssistantCache(long rankListAssistantCache) {
		this.rankListAssistantCache = rankListAssistantCache;
	}
	/**
	 * userSpaceCache is seeded from the friend-space constant and userCenterCache from the
	 * own-space constant, so viewing another user's space and one's own centre are tuned
	 * separately.
	 */
	public long getUserSpaceCache() {
		return userSpaceCache;
	}
	public void setUserSpaceCache(long userSpaceCache) {
		this.userSpaceCache = userSpaceCache;
	}
	public long getUserCenterCache() {
		return userCenterCache;
	}
	public void setUserCenterCache(long userCenterCache) {
		this.userCenterCache = userCenterCache;
	}
	public long getGoodsListCache() {
		return goodsListCache;
	}
	public void setGoodsListCache(long goodsListCache) {
		this.goodsListCache = goodsListCache;
	}
	public long getChangListCache() {
		return changListCache;
	}
	public void setChangListCache(long changListCache) {
		this.changListCache = changListCache;
	}
	public long getFriendListCache() {
		return friendListCache;
	}
	public void setFriendListCache(long friendListCache) {
		this.friendListCache = friendListCache;
	}
	public long getFollowListCache() {
		return followListCache;
	}
	public void setFollowListCache(long followListCache) {
		this.followListCache = followListCache;
	}
	public long getFansListCache() {
		return fansListCache;
	}
	public void setFansListCache(long fansListCache) {
		this.fansListCache = fansListCache;
	}


    

}
