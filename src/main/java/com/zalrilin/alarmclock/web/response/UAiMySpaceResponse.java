/*
 * Turns a profile-space reply into a MemberEntity for the space's owner. Depending on the type
 * passed in, it also builds either a list of activity entries from "Logs" or a list of assistants
 * from "Assistants". The constructor stores the type and then runs doResponse, which checks the
 * status, strips control characters, fills the member and branches on the type. Any exception is
 * printed and parsing stops where it failed, so fields already set keep their values.
 */
package com.zalrilin.alarmclock.web.response;

import com.zalrilin.alarmclock.entity.MemberEntity;
import com.zalrilin.alarmclock.entity.VideoEntity;
import com.zalrilin.alarmclock.pojo.DynamicInfo;
import com.zalrilin.alarmclock.pojo.VideoComment;
import com.zalrilin.alarmclock.pojo.VideoFooter;
import com.zalrilin.alarmclock.util.StringUtil;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class UAiMySpaceResponse extends UAiBaseResponse {
	/**
	 * Owner of the space; it is attached to every DynamicInfo built here, even when a video
	 * belongs to another user.
	 */
	private MemberEntity member;
	/**
	 * Stays null unless type is "video" and "Logs" holds at least one entry.
	 */
	private ArrayList<DynamicInfo> dynamics;
	/**
	 * Stays null unless type is "assistant" and "Assistants" holds at least one entry.
	 */
	private ArrayList<MemberEntity> assistants;
	private String type;

	public UAiMySpaceResponse(String response, String type) {
		// type is assigned before doResponse runs because the parse picks its branch from it.
		this.type = type;
		doResponse(response);
	}

	@Override
	public void doResponse(String response) {
		try {
			if (checkStatus(response)) {
				// Removes every tab, newline and carriage return, including any inside string
				// values, before the text is parsed as JSON.
				Pattern p = Pattern.compile("[\\t\\n\\r]");
				Matcher m = p.matcher(response);
				response = m.replaceAll("");
				JSONObject jsonObj = new JSONObject(response);
				JSONObject jsonObject = jsonObj.getJSONObject("result");

				member = new MemberEntity();
				// Each getX call throws when its key is missing or has the wrong type, which ends
				// the whole parse with member only partly filled; the optString calls below return
				// an empty string instead.
				member.setId(jsonObject.getLong("UserID"));
				member.setUaiId(jsonObject.getString("ZalrilinID"));
				member.setNickName(jsonObject.getString("NickName"));
				member.setSex(jsonObject.getInt("Gender"));
				member.setAge(jsonObject.getInt("Age"));
				member.setBirthDay(jsonObject.getString("BirthDay"));
				member.setConstellation(jsonObject.getString("Constellation"));
				member.setPopularityNumber(jsonObject
						.getInt("PopularityNumbers"));
				member.setFansNumber(jsonObject.getInt("FansNumbers"));
				member.setPresentNumber(jsonObject.getInt("GoodsNumbers"));
				member.setLoveNumber(jsonObject.getInt("LikeNumbers"));
				member.setSignature(jsonObject.getString("Signature"));
				member.setAvatar(jsonObject.getString("Avatar"));
				member.setCoverUrl(jsonObject.getString("CoverUrl"));
				member.setIntroduceVideoUrl(jsonObject
						.getString("IntroduceVideoUrl"));
				member.setProvince(jsonObject.getString("Province"));
				member.setProvinceId(jsonObject.getInt("ProvinceID"));
				member.setCity(jsonObject.getString("City"));
				member.setCityId(jsonObject.getInt("CityID"));
				member.setVirtualCurrency(jsonObject
						.getInt("VirtualCurrency"));
				member.setGoodNumber(jsonObject
						.getInt("GoodsNumbers"));
				member.setWeiboNickName(jsonObject.optString("WeiboNickName"));
				member.setWeiboAvatar(jsonObject.optString("WeiboAvatar"));
				// Any type other than "video" or "assistant" fills only member.
				if (StringUtil.equals(type, "video")) {
					JSONArray jsonArrayLogs = jsonObject.getJSONArray("Logs");
					if (jsonArrayLogs != null && jsonArrayLogs.length() > 0) {
						int length = jsonArrayLogs.length();
						// The list is assigned before the loop, so an exception on a later log
						// leaves the earlier entries in it.
						dynamics = new ArrayList<DynamicInfo>(length);
						for (int i = 0; i < length; i++) {
							JSONObject jsonLog = jsonArrayLogs
									.getJSONObject(i);
							VideoEntity video = new VideoEntity();
							MemberEntity memberEntity = null;
							// the log belongs to another user when ByUserID is present
							boolean userIdIsNull = !jsonLog.has("ByUserID")
									|| jsonLog.get("ByUserID") == null
									|| StringUtil
											.equalsIgnoreCase(
													"null",
													jsonLog.getString("ByUserID"));
							if (!userIdIsNull) {
								memberEntity = new MemberEntity();
								memberEntity.setId(jsonLog
										.getLong("ByUserID"));
								memberEntity.setNickName(jsonLog
										.getString("ByNickName"));
								memberEntity.setUaiId(jsonLog
										.getString("ByZalrilinID"));
								memberEntity.setAvatar(jsonLog
										.getString("ByAvatar"));
								memberEntity.setWeiboAvatar(jsonLog
										.getString("ByWeiboAvatar"));
							}
							video.setId(jsonLog.getLong("VideoID"));
							MemberEntity owner;
							// When ByUserID was usable, the video is credited to that other user's
							// fields; otherwise it goes to the space owner. memberEntity is
							// non-null only in the first case.
							if (userIdIsNull) {
								owner = member;
							} else {
								owner = memberEntity;
							}
							video.setMemberId(owner.getId());
							video.setUaiId(owner.getUaiId());
							video.setNickName(owner.getNickName());
							video.setAvatar(owner.getAvatar());
							video.setWeiboAvatar(owner.getWeiboAvatar());
							// An IsLike of 1 marks the video as liked; any other number does not.
							video
									.setLove(jsonLog.getInt("IsLike") == 1 ? true
											: false);
							video.setCity(jsonLog.optString("City"));
							String videoUrl = jsonLog.getString("VideoUrl");
							video.setVideoUrl(videoUrl);
							// The name is the text after the last '/'. For "a/b/clip.mp4",
							// lastIndexOf gives 3, so the range starts at 4 and yields "clip.mp4".
							// With no '/', lastIndexOf gives -1 and the range starts at 0,
							// covering the whole URL.
							if (StringUtil.isNotBlank(videoUrl)) {
								video.setVideoName(StringUtil.sub(videoUrl,
										videoUrl.lastIndexOf("/") + 1,
										videoUrl.length()));
							}
							String videoCoverPicUrl = jsonLog
									.getString("VideoPreviewPic");
							video.setPicUrl(videoCoverPicUrl);
							if (StringUtil.isNotBlank(videoCoverPicUrl)) {
								video.setPicName(StringUtil.sub(videoCoverPicUrl, videoCoverPicUrl
										.lastIndexOf("/") + 1,
										videoCoverPicUrl.length()));
							}
							video.setVideoMemo(jsonLog.getString("VideoMemo"));
							video.setPlayTime(jsonLog.getInt("ViewNumbers"));
							video.setDownloadTime(jsonLog
									.getInt("DownloadNumbers"));
							video.setLoveTime(jsonLog.getInt("LikeNumbers"));
							video.setShareTime(jsonLog.getInt("ShareNumbers"));
							video.setCreate_time(jsonLog
									.getString("CreateTime"));
							// The per-video good number comes from the profile's GoodsNumbers,
							// which also fills the member's present and good counts, so every
							// video in the list gets the same value.
							video.setGoodNumber(jsonObject
									.getInt("GoodsNumbers"));
							JSONArray jsonArrayFooters = jsonLog
									.getJSONArray("Footer");
							if (jsonArrayFooters != null
									&& jsonArrayFooters.length() > 0) {
								ArrayList<VideoFooter> footers = new ArrayList<VideoFooter>(
										jsonArrayFooters.length());
								for (int j = 0; j < jsonArrayFooters.length(); j++) {
									JSONObject jsonFooter = jsonArrayFooters
											.getJSONObject(j);
									VideoFooter footer = new VideoFooter();
									footer.setMemberId(jsonFooter
											.getLong("UserID"));
									footer.setNickName(jsonFooter
											.getString("NickName"));
									footer.setUaiId(jsonFooter
											.getString("ZalrilinID"));
									footer.setAvatar(jsonFooter
											.getString("Avatar"));
									footer
											.setPresentPicUrl(jsonFooter.optString("GoodsImgUrl"));
									footer.setWeiboNickName(jsonFooter
											.optString("WeiboNickName"));
									footer.setWeiboAvatar(jsonFooter
											.optString("WeiboAvatar"));
									footers.add(footer);
								}
								// hasMoreFooter is true only when exactly 20 footers arrived: 20
								// gives true, while 19 or 21 give false.
								video.setHasMoreFooter(footers != null
										&& footers.size() == 20);
								video.setFooters(footers);
							}
							video.setShareVideoURL(jsonLog
									.getString("ShareVideoURL"));
							video.setCommentNumber(jsonLog
									.getInt("ReviewNumbers"));
							JSONArray jsonArrayComments = jsonLog
									.getJSONArray("Review");
							if (jsonArrayComments != null
									&& jsonArrayComments.length() > 0) {
								int len = jsonArrayComments.length();
								ArrayList<VideoComment> comments = new ArrayList<VideoComment>(
										len);
								for (int j = 0; j < len; j++) {
									// Each comment object is converted by
									// VideoComment.parseFromJson, in array order.
									VideoComment parseFromJson = VideoComment
											.parseFromJson(jsonArrayComments.getJSONObject(j));
									comments.add(parseFromJson);
								}
								video.setComments(comments);
							}
							DynamicInfo dynamic = new DynamicInfo();
							dynamic.setType(type);
							// The dynamic always carries the space owner as member and the type
							// passed in, whoever owns the video.
							dynamic.setMember(member);
							dynamic.setVideo(video);
							// LogType and LogID are optional; when they are absent, their setters
							// are not called.
							if (jsonLog.has("LogType")) {
								dynamic.setLogType(jsonLog.getString("LogType"));
							}
							if (jsonLog.has("LogID")) {
								dynamic.setId(jsonLog.getLong("LogID"));
							}
							dynamics.add(dynamic);
						}
					}
				} else if (StringUtil.equals(type, "assistant")) {
					JSONArray jsonArrayAssistants = jsonObject
							.getJSONArray("Assistants");
					if (jsonArrayAssistants != null
							&& jsonArrayAssistants.length() > 0) {
						int length = jsonArrayAssistants.length();
						assistants = new ArrayList<MemberEntity>(length);
						for (int i = 0; i < length; i++) {
							JSONObject jsonAssistant = jsonArrayAssistants
									.getJSONObject(i);
							MemberEntity assistant = new MemberEntity();
							// Each assistant stores its UserID as id and its record ID as
							// assistantId. The Weibo fields here use getString, so a missing one
							// ends the parse, unlike the owner's optString reads.
							assistant.setId(jsonAssistant.getLong("UserID"));
							assistant.setAssistantId(jsonAssistant
									.getLong("ID"));
							assistant.setUaiId(jsonAssistant
									.getString("ZalrilinID"));
							assistant.setNickName(jsonAssistant
									.getString("NickName"));
							assistant.setAvatar(jsonAssistant
									.getString("Avatar"));
							assistant.setWeiboNickName(jsonAssistant
									.getString("WeiboNickName"));
							assistant.setWeiboAvatar(jsonAssistant
									.getString("WeiboAvatar"));
							assistants.add(assistant);
						}
					}
				}
			}
		} catch (Exception e) {
			// Only the stack trace is printed and no flag is set, so callers can tell a failure
			// only from null or partly filled fields.
			e.printStackTrace();
		}
	}

	public String getType() {
		return type;
	}

	/**
	 * Returns null when checkStatus failed or the text did not parse far enough to create the
	 * member.
	 */
	public MemberEntity getMySelfInfo() {
		return member;
	}

	/**
	 * Null when type was not "video", "Logs" was empty, or parsing failed before the list was
	 * created.
	 */
	public ArrayList<DynamicInfo> getDynamics() {
		return dynamics;
	}

	public ArrayList<MemberEntity> getAssistants() {
		return assistants;
	}

}
