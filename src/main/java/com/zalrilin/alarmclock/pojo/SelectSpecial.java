/*
 * Holds one featured topic: title, description, price and free flag, preview and cover URLs,
 * download count, a zipped video file with its size, assistant members, a cover Bitmap and paid
 * and downloaded flags. Apart from plain accessors, getFullPicUrl builds a full cover URL from
 * picUrl by adding the media prefix to relative paths and appending a fixed t query parameter.
 */
package com.zalrilin.alarmclock.pojo;

import android.graphics.Bitmap;

import com.zalrilin.alarmclock.entity.MemberEntity;
import com.zalrilin.alarmclock.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * 精选专题
 * 
 *
 */
public class SelectSpecial implements Serializable {
	
	private Long id;
	private String title;//标题
	private String description;//描述
	private float price;//价格
	private boolean free;//是否免费
	private int mark;
	private String previewUrl;//预览地址
	private String picUrl;//封面地址
	private int downNumber;//下载数量
	private String create_time;//创建时间
	private String videoZipUrl;//视频文件地址
	private String videoSize;//视频文件大小
	private ArrayList<MemberEntity> assistants;//运营助手
	/**
	 * The decoded cover image is kept on the object itself, so it stays in memory as long as this
	 * SelectSpecial does.
	 */
	private Bitmap picBitmap;
	private boolean hasPay;//是否已支付
	private boolean hasDownload;//是否已下载
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public float getPrice() {
		return price;
	}
	public void setPrice(float price) {
		this.price = price;
	}
	public boolean isFree() {
		return free;
	}
	public void setFree(boolean free) {
		this.free = free;
	}

	public int getMark() {
		return mark;
	}
	public void setMark(int mark) {
		this.mark = mark;
	}
	public String getPreviewUrl() {
		return previewUrl;
	}
	public void setPreviewUrl(String previewUrl) {
		this.previewUrl = previewUrl;
	}
	public String getPicUrl() {
		return picUrl;
	}
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
	public int getDownNumber() {
		return downNumber;
	}
	public void setDownNumber(int downNumber) {
		this.downNumber = downNumber;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public ArrayList<MemberEntity> getAssistants() {
		return assistants;
	}
	public void setAssistants(ArrayList<MemberEntity> assistants) {
		this.assistants = assistants;
	}
	public Bitmap getPicBitmap() {
		return picBitmap;
	}
	public void setPicBitmap(Bitmap picBitmap) {
		this.picBitmap = picBitmap;
	}
	public boolean isHasPay() {
		return hasPay;
	}
	public void setHasPay(boolean hasPay) {
		this.hasPay = hasPay;
	}
	public boolean isHasDownload() {
		return hasDownload;
	}
	public void setHasDownload(boolean hasDownload) {
		this.hasDownload = hasDownload;
	}
	public String getVideoZipUrl() {
		return videoZipUrl;
	}
	public void setVideoZipUrl(String videoZipUrl) {
		this.videoZipUrl = videoZipUrl;
	}
	public String getVideoSize() {
		return videoSize;
	}
	public void setVideoSize(String videoSize) {
		this.videoSize = videoSize;
	}
	
	public String getFullPicUrl(){
		String url = getPicUrl();
		// A blank or null picUrl yields null instead of a URL, so callers must handle a missing
		// cover.
		if (StringUtil.isBlank(url)) {
			return null;
		}
		
		// Only the start of the text is checked, so a relative path is prefixed once and an http
		// or https URL is left as is.
		if (!StringUtil.startWith(url, "http")) {
			url = String.format("%s%s", "http://s1.media.example/social", url);
		}
		
		// After the previous step url begins with "http" or the prefix, so a "?" can never sit at
		// index 0 and the greater-than-zero test finds any existing query. Example:
		// "pic/a.png?s=1" ends as the prefix plus "pic/a.png?s=1&t=111111111", while "pic/a.png"
		// ends with "?t=111111111".
		if (StringUtils.indexOf(url, "?") > 0) {
			return String.format("%s&t=%s", url, "111111111");
		}
		
		return String.format("%s?t=%s", url,"111111111");
	}
	
	

}
