/*
 * Holds one assistant's profile fields with getters and setters. It also holds a round thumbnail
 * picture, read lazily from a fixed path under external storage that is built from the uaiId.
 */
package com.zalrilin.alarmclock.entity;

import android.graphics.Bitmap;
import android.os.Environment;

import com.zalrilin.alarmclock.util.UAiActivityUtil;

/**
 * 助手 (table uai_assistant). type is stored in the system column: 1 built in, 2 from a package, 3
 * from a saved video, 4 from a cloud remind.
 */
public class AssistantEntity extends BaseEntity {

	private String uaiId;
	private String name;
	private int age;
	private String sex;
	private String constellation;
	private String category;
	private String note;
	private int downloadTimes;
	private int popularity;
	private String twitter;
	private boolean system;
	private int type;
	private String resourcePath;
	private String resourceUrl;
	private int position;

	/**
	 * transient keeps the Bitmap out of serialization, so a deserialized entity starts with null
	 * and reloads the picture on the next getThumbnail call.
	 */
	private transient Bitmap thumbnail;

	public String getUaiId() {
		return uaiId;
	}

	public void setUaiId(String uaiId) {
		this.uaiId = uaiId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setDownloadTimes(int downloadTimes) {
		this.downloadTimes = downloadTimes;
	}

	public void setPopularity(int popularity) {
		this.popularity = popularity;
	}

	public void setTwitter(String twitter) {
		this.twitter = twitter;
	}

	public void setSystem(boolean system) {
		this.system = system;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getResourcePath() {
		return resourcePath;
	}

	public void setResourcePath(String resourcePath) {
		this.resourcePath = resourcePath;
	}

	public String getResourceUrl() {
		return resourceUrl;
	}

	public void setResourceUrl(String resourceUrl) {
		this.resourceUrl = resourceUrl;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Loaded once from the assistant's thumbnail file; null while that file is missing.
	 */
	public Bitmap getThumbnail() {
		// Only a non-null result is kept, so while the file is missing every call reads the disk
		// again.
		if (thumbnail == null) {
			thumbnail = UAiActivityUtil.getImageFromFile(getThumbnailPath(uaiId));
		}
		return thumbnail;
	}

	/**
	 * 助手头像路径, e.g. "<external storage>/zalrilin/sns/assistant_404322/thumbnail.png".
	 */
	public static String getThumbnailPath(String uaiId) {
		// The path depends only on uaiId, so UAiCache's lookup and this method reach the same
		// file; a null uaiId is formatted as the text null.
		return String.format("%s%sassistant_%s/thumbnail.png",
				Environment.getExternalStorageDirectory(), "/zalrilin/sns/", uaiId);
	}
}
