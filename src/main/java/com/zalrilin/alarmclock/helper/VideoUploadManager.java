/*
 * Keeps two process-wide in-memory lists of video uploads, one general and one for activity-linked
 * uploads, along with the entity type that describes each upload. Entries are only ever added
 * here. The getters return the live lists themselves, so a caller that iterates or removes entries
 * changes the shared state every other caller sees.
 */
package com.zalrilin.alarmclock.helper;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class VideoUploadManager
{

	private static ArrayList<VideoUploadEntity> uploadTasks = new ArrayList<VideoUploadEntity>();
	
	private static ArrayList<VideoUploadEntity> activityUploadTasks = new ArrayList<VideoUploadEntity>();
	
	public static ArrayList<VideoUploadEntity> getUploadTasks()
	{
		return uploadTasks;
	}

	public static void add(VideoUploadEntity uploadTask)
	{
		uploadTasks.add(uploadTask);
	}
	
	public static ArrayList<VideoUploadEntity> getActivityUploadTasks()
	{
		return activityUploadTasks;
	}

	public static void addActivityUploadTask(VideoUploadEntity uploadTask)
	{
		activityUploadTasks.add(uploadTask);
	}

	/**
	 * Describes one upload for VideoUploadThread: the video path and cover bitmap, a memo, view
	 * and share type codes, an activity id and an uploading flag.
	 */
	public static class VideoUploadEntity
	{
		private String videoPath;

		private Bitmap picBitmap;

		private String memo;

		private int viewType;

		private int shareType;
		
		/**
		 * Stays 0 unless set; VideoUploadThread sends actionID only when this is above zero.
		 */
		private long activityId;
		
		private boolean uploading;

		/**
		 * Leaves every field at its default, so a path and a bitmap must be set before the entity
		 * is uploaded; without them doPost throws and the handler gets message_error.
		 */
		public VideoUploadEntity()
		{
		}

		public VideoUploadEntity(String videoPath, Bitmap picBitmap, String memo, int viewType, int shareType)
		{
			this.videoPath = videoPath;
			this.picBitmap = picBitmap;
			this.memo = memo;
			this.viewType = viewType;
			this.shareType = shareType;
		}

		public String getVideoPath()
		{
			return videoPath;
		}

		public void setVideoPath(String videoPath)
		{
			this.videoPath = videoPath;
		}

		public Bitmap getPicBitmap()
		{
			return picBitmap;
		}

		public void setPicBitmap(Bitmap picBitmap)
		{
			this.picBitmap = picBitmap;
		}

		public String getMemo()
		{
			return memo;
		}

		public void setMemo(String memo)
		{
			this.memo = memo;
		}

		public int getViewType()
		{
			return viewType;
		}

		public void setViewType(int viewType)
		{
			this.viewType = viewType;
		}

		public int getShareType()
		{
			return shareType;
		}

		public void setShareType(int shareType)
		{
			this.shareType = shareType;
		}

		public long getActivityId()
		{
			return activityId;
		}

		public void setActivityId(long activityId)
		{
			this.activityId = activityId;
		}

		public boolean isUploading()
		{
			return uploading;
		}

		public void setUploading(boolean uploading)
		{
			this.uploading = uploading;
		}
		
	}
}
