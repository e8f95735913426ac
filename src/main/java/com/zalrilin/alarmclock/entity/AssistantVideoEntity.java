/*
 * Holds an assistant video's metadata and resolves its thumbnail and video files under the
 * external storage directory, in a folder named from the uaiId argument. getThumbnail decodes the
 * file at getFullPicPath on first use and caches the resulting Bitmap.
 */
package com.zalrilin.alarmclock.entity;

import android.graphics.Bitmap;
import android.os.Environment;

import com.zalrilin.alarmclock.util.UAiActivityUtil;

public class AssistantVideoEntity extends BaseEntity{
	private Long assistantId;
	private String videoPath;
	private String thumbnailPath;
	private int previewTime;
	private int downloadTime;
	
	private Bitmap thumbnail;
	
	public Long getAssistantId() {
		return assistantId;
	}
	public void setAssistantId(Long assistantId) {
		this.assistantId = assistantId;
	}
	public String getVideoPath() {
		return videoPath;
	}
	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}
	public String getThumbnailPath() {
		return thumbnailPath;
	}
	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}
	public int getPreviewTime() {
		return previewTime;
	}
	public void setPreviewTime(int previewTime) {
		this.previewTime = previewTime;
	}
	public int getDownloadTime() {
		return downloadTime;
	}
	public void setDownloadTime(int downloadTime) {
		this.downloadTime = downloadTime;
	}
	public Bitmap getThumbnail(String uaiId) {
		// Once the cache is filled it ignores uaiId, so a later call with another uaiId still
		// returns the first bitmap. A null decode result leaves the cache empty, so the next call
		// tries the file again.
		if(thumbnail == null){
			String photoPath = getFullPicPath(uaiId);
			Bitmap temp = UAiActivityUtil.getImageFromFile(photoPath);
			thumbnail = temp;
		}
		return thumbnail;
	}
	/**
	 * thumbnail 路径
	 */
	public String getFullPicPath(String uaiId){
		// For example, uaiId "42" and thumbnail "t.png" give "<external
		// storage>/zalrilin/sns/assistant_42/video/t.png". Downloaded videos use the same folder.
		return String.format("%s%sassistant_%s/video/%s",
				Environment.getExternalStorageDirectory(), "/zalrilin/sns/", uaiId, getThumbnailPath());
	}
	/**
	 * 视频下载路径
	 */
	public String getFullVideoPath(String uaiId){
		// A null videoPath is formatted as the text null.
		return String.format("%s%sassistant_%s/video/%s",
				Environment.getExternalStorageDirectory(), "/zalrilin/sns/", uaiId, getVideoPath());
	}
	
}
