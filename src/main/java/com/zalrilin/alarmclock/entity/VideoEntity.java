/*
 * Carries one shared video's data, its author's profile and its list-view state (comments,
 * footers, paging, loading and download flags), and is Serializable. Most members are plain
 * accessors, but a few getters derive values. File names are cut from the URLs and cached, blank
 * or placeholder fields fall back to others, relative URLs get the media base prefix, and local
 * assistant paths are built from the entity id. buildMember copies the author fields into a
 * separate MemberEntity.
 */
package com.zalrilin.alarmclock.entity;

import android.os.Environment;

import com.zalrilin.alarmclock.pojo.VideoComment;
import com.zalrilin.alarmclock.pojo.VideoFooter;
import com.zalrilin.alarmclock.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoEntity extends BaseEntity implements Serializable{

	private boolean love;
	private int commentNumber;
	private int goodNumber;
	private String videoUrl;
	private String picUrl;
	private Long memberId;
	private String uaiId;
	private String nickName;
	private String create_time;
	private int playTime;
	private int downloadTime;
	private int loveTime;
	private int shareTime;
	private String picName;
	private String videoName;
	private String video_create_time;
	private String videoMemo;
	private String shareVideoURL;
	private String avatar;
	private String weiboAvatar;
	private String weiboNickName;
	/**
	 * Both lists stay null until set. The getters hand back the stored list itself, so a caller
	 * that modifies it changes this entity.
	 */
	private ArrayList<VideoComment> comments;
	private ArrayList<VideoFooter> footers;
	private String city;
	
	private boolean hasMoreFooter;
	private boolean hasRequestPlay;
	/**
	 * Starts at 2 and changes only through setPageIndex.
	 */
	private int pageIndex = 2;
	private boolean isLoadMoreFooter;
	
	private int loadState;
	
	//是否正在下载
	private boolean downing;
	//是否小UAi正在下载
	private boolean assistantDown;
	
	public Long getMemberId() {
		return memberId;
	}

	public void setMemberId(Long memberId) {
		this.memberId = memberId;
	}
	public String getUaiId() {
		return uaiId;
	}

	public void setUaiId(String uaiId) {
		this.uaiId = uaiId;
	}
	
	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public boolean isLove() {
		return love;
	}

	public void setLove(boolean love) {
		this.love = love;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getVideoName() {
		// When no name is set, the name is derived from videoUrl, taken from index
		// lastIndexOf('/') + 1 to the end, and cached in videoName. For example, .../v/abc.mp4
		// gives abc.mp4. With no '/' the start index is 0. A blank videoUrl leaves videoName as it
		// was.
		if(StringUtil.isBlank(videoName) && StringUtil.isNotBlank(videoUrl)){
			videoName = StringUtil.sub(videoUrl, videoUrl.lastIndexOf("/") + 1, videoUrl.length());
		}
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public String getPicName() {
		// Uses the same rule as getVideoName, applied to picUrl and cached in picName.
		if(StringUtil.isBlank(picName) && StringUtil.isNotBlank(picUrl)){
			picName = StringUtil.sub(picUrl, picUrl.lastIndexOf("/") + 1, picUrl.length());
		}
		return picName;
	}

	public void setPicName(String picName) {
		this.picName = picName;
	}

	public String getVideoMemo() {
		return videoMemo;
	}

	public void setVideoMemo(String videoMemo) {
		this.videoMemo = videoMemo;
	}
	
	public int getPlayTime() {
		return playTime;
	}

	public void setPlayTime(int playTime) {
		this.playTime = playTime;
	}

	public int getDownloadTime() {
		return downloadTime;
	}

	public void setDownloadTime(int downloadTime) {
		this.downloadTime = downloadTime;
	}

	public int getLoveTime() {
		return loveTime;
	}

	public void setLoveTime(int loveTime) {
		this.loveTime = loveTime;
	}
	
	public int getShareTime() {
		return shareTime;
	}

	public void setShareTime(int shareTime) {
		this.shareTime = shareTime;
	}
	
	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getVideo_create_time() {
		// Falls back to create_time when video_create_time is blank, so the result is null if both
		// are unset.
		if(StringUtil.isBlank(video_create_time)){
			return create_time;
		}else{
			return video_create_time;
		}
	}

	public void setVideo_create_time(String video_create_time) {
		this.video_create_time = video_create_time;
	}
	
	public int getGoodNumber() {
		return goodNumber;
	}

	public void setGoodNumber(int goodNumber) {
		this.goodNumber = goodNumber;
	}

	public int getCommentNumber() {
		return commentNumber;
	}

	public void setCommentNumber(int commentNumber) {
		this.commentNumber = commentNumber;
	}

	public String getShareVideoURL() {
		return shareVideoURL;
	}

	public void setShareVideoURL(String shareVideoURL) {
		this.shareVideoURL = shareVideoURL;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getWeiboNickName() {
		return weiboNickName;
	}

	public void setWeiboNickName(String weiboNickName) {
		this.weiboNickName = weiboNickName;
	}

	public String getWeiboAvatar() {
		return weiboAvatar;
	}

	public void setWeiboAvatar(String weiboAvatar) {
		this.weiboAvatar = weiboAvatar;
	}
	
	public String getCity() {
		// Turns null and the text false into an empty string, so callers never receive null here.
		if(city == null || StringUtil.equals("false", city)){
			return "";
		}else{
			return city;
		}
	}

	public void setCity(String city) {
		this.city = city;
	}

	public boolean isHasRequestPlay() {
		return hasRequestPlay;
	}

	public void setHasRequestPlay(boolean hasRequestPlay) {
		this.hasRequestPlay = hasRequestPlay;
	}

	public boolean isHasMoreFooter() {
		return hasMoreFooter;
	}

	public void setHasMoreFooter(boolean hasMoreFooter) {
		this.hasMoreFooter = hasMoreFooter;
	}

	public boolean isLoadMoreFooter() {
		return isLoadMoreFooter;
	}

	public void setLoadMoreFooter(boolean isLoadMoreFooter) {
		this.isLoadMoreFooter = isLoadMoreFooter;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public ArrayList<VideoFooter> getFooters() {
		return footers;
	}

	public void setFooters(ArrayList<VideoFooter> footers) {
		this.footers = footers;
	}

	public ArrayList<VideoComment> getComments() {
		return comments;
	}

	public void setComments(ArrayList<VideoComment> comments) {
		this.comments = comments;
	}
	
	public int getLoadState() {
		return loadState;
	}

	public void setLoadState(int loadState) {
		this.loadState = loadState;
	}

	public String getAvatarUrl(){
		// Uses avatar with the media base address in front only when it is non-blank and not the
		// text null, compared through StringUtil.equalsIgnoreCase. Otherwise it returns
		// weiboAvatar, which may itself be null.
		if(StringUtil.isNotBlank(avatar) && !StringUtil.equalsIgnoreCase(avatar, "null")){
			return String.format("%s%s", "http://media.vendor.example/social", avatar);
		}else{
			return weiboAvatar;
		}
	}
	
	public String getVideoAssistantPath(String uaiId){
		// Named after this entity's id. For example, id 7 and uaiId "42" give
		// ".../zalrilin/sns/assistant_42/video/video_7.mp4"; a null id becomes "video_null.mp4".
		return String.format("%s%sassistant_%s/video/video_%s.mp4", 
				Environment.getExternalStorageDirectory(), "/zalrilin/sns/", uaiId, getId());
	}
	
	public String getVideoPicAssistantPath(String uaiId){
		// Uses the same folder and id naming as getVideoAssistantPath, with a .png extension.
		return String.format("%s%sassistant_%s/video/video_%s.png", 
				Environment.getExternalStorageDirectory(), "/zalrilin/sns/", uaiId, getId());
	}
	
	public String getFullVideoUrl(){
		// Puts the media base address in front of the relative videoUrl; a null videoUrl gives the
		// prefix followed by the text null.
		return String.format("%s%s", "http://media.vendor.example/social", getVideoUrl());
	}
	
	public String getFullVideoPreviewUrl(){
		// Same as getFullVideoUrl, but built from picUrl.
		return String.format("%s%s", "http://media.vendor.example/social", getPicUrl());
	}

	public boolean isDowning() {
		return downing;
	}

	public void setDowning(boolean downing) {
		this.downing = downing;
	}
	
	public boolean isAssistantDown() {
		return assistantDown;
	}

	public void setAssistantDown(boolean assistantDown) {
		this.assistantDown = assistantDown;
	}

	/**
	 * Copies the id, uaiId, nickname and both avatar fields into a new MemberEntity. Later setter
	 * calls on either object do not reach the other.
	 */
	public MemberEntity buildMember(){
		MemberEntity member = new MemberEntity();
		member.setId(getMemberId());
		member.setUaiId(getUaiId());
		member.setNickName(getNickName());
		member.setAvatar(getAvatar());
		member.setWeiboAvatar(getWeiboAvatar());
		return member;
	}
}
