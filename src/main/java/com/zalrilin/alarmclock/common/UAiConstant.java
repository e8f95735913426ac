package com.zalrilin.alarmclock.common;

/**
 * 常量. The CACHE_TIME_* values are list cache lifetimes in milliseconds; they are defaults that
 * UAiTakeCategoryActivity replaces with the lifetimes the server sends (get-config).
 */
public class UAiConstant {

	// 视频分类
	public static long CACHE_TIME_TAKE_CATEGORY = 60 * 60 * 1000L;
	// 分类视频 / 最新视频 / 关注动态
	public static long CACHE_TIME_TAKE_HOT_VIDEO = 10 * 60 * 1000L;
	public static long CACHE_TIME_TAKE_NEW_VIDEO = 10 * 60 * 1000L;
	public static long CACHE_TIME_TAKE_FOLLOW_VIDEO = 10 * 60 * 1000L;
	// 活动列表
	public static long CACHE_TIME_ACTIVITY_LIST = 30 * 60 * 1000L;
	// 助手排行: 红人, 优爱, 运营助手
	public static long CACHE_TIME_ASSISTANT_RED = 30 * 60 * 1000L;
	public static long CACHE_TIME_ASSISTANT_RANK = 30 * 60 * 1000L;
	public static long CACHE_TIME_ASSISTANT_DOWN = 30 * 60 * 1000L;
	// 用户空间 / 个人中心
	public static long CACHE_TIME_FRIEND_SPACE = 10 * 60 * 1000L;
	public static long CACHE_TIME_MY_SPACE_DATA = 10 * 60 * 1000L;
	// 礼物列表 / 换金列表
	public static long CACHE_TIME_PRESENT_LIST = 24 * 60 * 60 * 1000L;
	public static long CACHE_TIME_MONEY_LIST = 24 * 60 * 60 * 1000L;
	// 好友 / 关注 / 粉丝列表
	public static long CACHE_TIME_FRIEND_LIST = 10 * 60 * 1000L;
	public static long CACHE_TIME_FRIEND_FOLLOW = 10 * 60 * 1000L;
	public static long CACHE_TIME_FRIEND_FANS = 10 * 60 * 1000L;

	/**
	 * Indexed by Calendar.DAY_OF_WEEK - 1, Sunday first.
	 */
	public static final String[] weeks = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	/**
	 * Statistics event of a saved remind, indexed by its cycle (0 to 5).
	 */
	public static final String[] umSaveRemindEventNames = { "一次提醒_保存", "工作日提醒_保存", "每天提醒_保存",
			"每周提醒_保存", "每月提醒_保存", "每年提醒_保存" };
}
