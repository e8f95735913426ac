/*
 * Holds one pending cloud reminder download in static fields shared by every caller, along with an
 * integer progress value and an integer state value. Clearing the reminder with
 * setCloudRemind(null) also resets both values to 0, so callers can treat a null reminder as the
 * idle state. The nested CloudRemind holds ids, a time, a note and two local paths, and can load
 * its picture from the stored path.
 */
package com.zalrilin.alarmclock.helper;

import android.graphics.Bitmap;

import com.zalrilin.alarmclock.util.UAiActivityUtil;

public class CloudRemindManager {
	
	private static CloudRemind cloudRemind;
	
	/**下载新的云提醒*/
	public static CloudRemind getCloudRemind() {
		return cloudRemind;
	}
	
	/**
	 * Only the null case resets progress and state; setting a new non-null reminder keeps whatever
	 * values the previous one left.
	 */
	public static void setCloudRemind(CloudRemind cloudRemind) {
		CloudRemindManager.cloudRemind = cloudRemind;
		// 若为空则设定其他flag为默认值
		if (cloudRemind == null) {
			CloudRemindManager.percent = 0;
			CloudRemindManager.what = 0;
		}
	}
	
	private static int percent = 0;
	
	/**下载百分比*/
	public static int getPercent() {
		return percent;
	}
	
	public static void setPercent(int percent) {
		CloudRemindManager.percent = percent;
	}
	
	private static int what = 0;
	
	/**下载进程状态*/
	public static int getWhat() {
		return what;
	}
	
	public static void setWhat(int what) {
		CloudRemindManager.what = what;
	}
	
	/**
	 * 下载云提醒
	 */
	public static class CloudRemind {
		/**好友ID*/
		private Long friendId;
		
		/**视频ID*/
		private Long videoId;
		
		/**提醒时间*/
		private long remindTime;
		
		/**备注*/
		private String memo;
		
		/**存放地址*/
		private String picPath;
		
		/**存放地址*/
		private String videoPath;
		
		public Long getFriendId() {
			return friendId;
		}

		public void setFriendId(Long friendId) {
			this.friendId = friendId;
		}

		public Long getVideoId() {
			return videoId;
		}

		public void setVideoId(Long videoId) {
			this.videoId = videoId;
		}

		public long getRemindTime() {
			return remindTime;
		}

		public void setRemindTime(long remindTime) {
			this.remindTime = remindTime;
		}

		public String getMemo() {
			return memo;
		}

		public void setMemo(String memo) {
			this.memo = memo;
		}

		public String getPicPath() {
			return picPath;
		}

		public void setPicPath(String picPath) {
			this.picPath = picPath;
		}

		public String getVideoPath() {
			return videoPath;
		}

		public void setVideoPath(String videoPath) {
			this.videoPath = videoPath;
		}
		
		/**
		 * 返回新的图片
		 */
		public Bitmap getPicBitmap() {
			// Each call reads the picture again through UAiActivityUtil.getImageFromFile; nothing
			// is cached here, and a null picPath is passed on as is.
			return UAiActivityUtil.getImageFromFile(picPath);
		}
	}
}
