/*
 * Parses a friend's space reply into a profile MemberEntity plus one list of log entries, which
 * the type string selects. doResponse first fills friend from the "result" object. It then walks
 * the "Logs" array: for "video" it builds a DynamicInfo per log, wrapping a VideoEntity with its
 * footers and comments, and for "goods" it builds a PresentMessage per log. Any exception on the
 * way sets isParseError and leaves whatever was parsed up to that point.
 */
package com.zalrilin.alarmclock.web.response;

import com.zalrilin.alarmclock.entity.MemberEntity;
import com.zalrilin.alarmclock.entity.VideoEntity;
import com.zalrilin.alarmclock.pojo.DynamicInfo;
import com.zalrilin.alarmclock.pojo.PresentMessage;
import com.zalrilin.alarmclock.pojo.VideoComment;
import com.zalrilin.alarmclock.pojo.VideoFooter;
import com.zalrilin.alarmclock.util.StringUtil;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UAiFriendSpaceResponse extends UAiBaseResponse {

	private String type;

	private MemberEntity friend;

	private ArrayList<DynamicInfo> dynamics;

	private ArrayList<PresentMessage> presentMessages;

	/**
	 * The argument order here is (response, type), while the Sina friend response takes (type,
	 * response). type is assigned first because doResponse reads it.
	 */
	public UAiFriendSpaceResponse(String response, String type) {
		this.type = type;
		doResponse(response);
	}

	@Override
	public void doResponse(String response) {
		try {

			if (checkStatus(response)) {
				response = response.replaceAll("[\\t\\n\\r]", "");
				JSONObject jsonObj = new JSONObject(response);
				JSONObject jsonObject = jsonObj.getJSONObject("result");
				// Keys read with getX must be present or the whole parse fails. Keys read with
				// optX fall back to "" or 0.
				friend = new MemberEntity();
				friend.setId(jsonObject.getLong("UserID"));
				friend.setUaiId(jsonObject.getString("ZalrilinID"));
				friend.setNickName(jsonObject.getString("NickName"));
				friend.setSex(jsonObject.getInt("Gender"));
				friend.setAge(jsonObject.getInt("Age"));
				// These optional Weibo values can be replaced by the required ones below when
				// IsBindSinaWeibo is 1.
				friend.setWeiboAvatar(jsonObject.optString("WeiboAvatar"));
				friend.setWeiboNickName(jsonObject.optString("WeiboNickName"));
				friend.setBirthDay(jsonObject.getString("BirthDay"));
				friend.setConstellation(jsonObject.getString("Constellation"));
				friend.setPopularityNumber(jsonObject.getInt("PopularityNumbers"));
				friend.setFansNumber(jsonObject.getInt("FansNumbers"));
				friend.setPresentNumber(jsonObject.getInt("GoodsNumbers"));
				friend.setLoveNumber(jsonObject.getInt("LikeNumbers"));
				friend.setSignature(jsonObject.getString("Signature"));
				friend.setAvatar(jsonObject.getString("Avatar"));
				friend.setCoverUrl(jsonObject.getString("CoverUrl"));
				friend.setIntroduceVideoUrl(jsonObject.getString("IntroduceVideoUrl"));
				friend.setProvince(jsonObject.getString("Province"));
				friend.setCity(jsonObject.getString("City"));
				friend.setFollow(jsonObject.getInt("IsFollow"));
				friend.setSourceName(jsonObject.getString("SourceName"));
				
				// Without the IsBindSinaWeibo key, or with a value other than 1, the Weibo fields
				// keep their optString values.
				if (jsonObject.has("IsBindSinaWeibo")) {
					if (jsonObject.getInt("IsBindSinaWeibo") == 1) {
						friend.setWeiboNickName(jsonObject.getString("WeiboNickName"));
						friend.setWeiboAvatar(jsonObject.getString("WeiboAvatar"));
					}
				}
				// GoodsNumbers and IsFollow were already read above. These calls set goodNumber
				// from the same key and set follow again, this time with a default of 0.
				friend.setGoodNumber(jsonObject.getInt("GoodsNumbers"));
				friend.setFollow(jsonObject.optInt("IsFollow"));
				friend.setSecretVideoState(jsonObject.optInt("IsExistSecretVideo"));
				
				// getJSONArray makes Logs a required key. If the array is empty, both dynamics and
				// presentMessages stay null.
				JSONArray jsonArrayLogs = jsonObject.getJSONArray("Logs");
				if (jsonArrayLogs != null && jsonArrayLogs.length() > 0) {
					int length = jsonArrayLogs.length();
					// Only "video" and "goods" build a list. Any other type parses the profile
					// alone.
					if (StringUtil.equals(type, "video")) {
						dynamics = new ArrayList<DynamicInfo>(length);
						for (int i = 0; i < length; i++) {
							JSONObject jsonLog = jsonArrayLogs.getJSONObject(i);
							VideoEntity video = new VideoEntity();
							video.setId(jsonLog.getLong("VideoID"));
							video.setMemberId(jsonLog.getLong("UserID"));
							video.setUaiId(jsonLog.getString("ZalrilinID"));
							video.setNickName(jsonLog.getString("NickName"));
							video.setLove(jsonLog.getInt("IsLike") == 1 ? true : false);
							video.setCity(jsonLog.optString("City"));

							String videoUrl = jsonLog.getString("VideoUrl");
							video.setVideoUrl(videoUrl);
							// The file name is the text after the last slash, so
							// "media/clips/a.mp4" gives "a.mp4". A URL with no slash gives
							// lastIndexOf -1, and the +1 makes it start at 0, so the whole string
							// is kept.
							if (StringUtil.isNotBlank(videoUrl)) {
								video.setVideoName(StringUtil.sub(videoUrl, videoUrl.lastIndexOf("/") + 1, videoUrl.length()));
							}

							String videoCoverPicUrl = jsonLog.getString("VideoPreviewPic");
							video.setPicUrl(videoCoverPicUrl);
							if (StringUtil.isNotBlank(videoCoverPicUrl)) {
								video.setPicName(StringUtil.sub(videoCoverPicUrl, videoCoverPicUrl.lastIndexOf("/") + 1, videoCoverPicUrl.length()));
							}

							video.setAvatar(jsonLog.getString("Avatar"));
							video.setWeiboAvatar(jsonLog.getString("WeiboAvatar"));
							video.setWeiboNickName(jsonLog.getString("WeiboNickName"));
							video.setVideoMemo(jsonLog.getString("VideoMemo"));

							video.setPlayTime(jsonLog.getInt("ViewNumbers"));
							video.setDownloadTime(jsonLog.getInt("DownloadNumbers"));
							video.setLoveTime(jsonLog.getInt("LikeNumbers"));
							video.setShareTime(jsonLog.getInt("ShareNumbers"));
							video.setCreate_time(jsonLog.getString("CreateTime"));
							video.setGoodNumber(jsonLog.getInt("GoodsNumbers"));

							// Footer is optional per log. When it is absent or empty,
							// hasMoreFooter and footers are not set.
							if (jsonLog.has("Footer")) {
								JSONArray jsonArrayFooters = jsonLog.getJSONArray("Footer");
								if (jsonArrayFooters != null && jsonArrayFooters.length() > 0) {
									ArrayList<VideoFooter> footers = new ArrayList<VideoFooter>(jsonArrayFooters.length());
									for (int j = 0; j < jsonArrayFooters.length(); j++) {
										JSONObject jsonFooter = jsonArrayFooters.getJSONObject(j);
										VideoFooter footer = new VideoFooter();
										footer.setMemberId(jsonFooter.getLong("UserID"));
										footer.setNickName(jsonFooter.getString("NickName"));
										footer.setUaiId(jsonFooter.getString("ZalrilinID"));
										footer.setAvatar(jsonFooter.getString("Avatar"));
										footer.setWeiboNickName(jsonFooter.getString("WeiboNickName"));
										footer.setWeiboAvatar(jsonFooter.getString("WeiboAvatar"));
										// GoodsImgUrl is optional per footer, and the other six
										// keys are required.
										if (jsonFooter.has("GoodsImgUrl")) {
											footer.setPresentPicUrl(jsonFooter.getString("GoodsImgUrl"));
										}
										footers.add(footer);
									}
									// hasMoreFooter is true only when exactly 20 footers arrive,
									// so 19 gives false and so does 21.
									video.setHasMoreFooter((footers != null && footers.size() == 20) ? true : false);
									video.setFooters(footers);
								}
							}
							video.setShareVideoURL(jsonLog.getString("ShareVideoURL"));
							video.setCommentNumber(jsonLog.getInt("ReviewNumbers"));

							// Unlike Footer, Review is read as a required key. Each element is
							// turned into a comment by VideoComment.parseFromJson.
							JSONArray jsonArrayComments = jsonLog.getJSONArray("Review");
							if (jsonArrayComments != null && jsonArrayComments.length() > 0) {
								int len = jsonArrayComments.length();
								ArrayList<VideoComment> comments = new ArrayList<VideoComment>(len);
								for (int j = 0; j < len; j++) {
									comments.add(VideoComment.parseFromJson(jsonArrayComments.getJSONObject(j)));
								}
								video.setComments(comments);
							}

							// Every DynamicInfo holds the same friend instance, so a change to one
							// entry's member shows up in all of them.
							DynamicInfo dynamic = new DynamicInfo();
							dynamic.setMember(friend);
							dynamic.setVideo(video);
							dynamic.setType(type);
							// logType is always set to an empty string, and the id is set only
							// when LogID is present.
							dynamic.setLogType("");
							if (jsonLog.has("LogID")) {
								dynamic.setId(jsonLog.getLong("LogID"));
							}
							dynamics.add(dynamic);
						}
					} else if (StringUtil.equals(type, "goods")) {
						// Each goods log yields one PresentMessage with its ID, count, name and
						// image URL.
						presentMessages = new ArrayList<PresentMessage>(length);
						for (int i = 0; i < length; i++) {
							JSONObject jsonLog = jsonArrayLogs.getJSONObject(i);
							PresentMessage presentMessage = new PresentMessage();
							presentMessage.setPresentId(jsonLog.getLong("GoodsID"));
							presentMessage.setPresentNumber(jsonLog.getInt("GoodsNumbers"));
							presentMessage.setGoodsName(jsonLog.getString("GoodsName"));
							presentMessage.setGoodsUrl(jsonLog.getString("GoodsImgUrl"));
							presentMessages.add(presentMessage);
						}
					}
				}

			}

		} catch (Exception e) {
			// The stack trace is printed and isParseError is set, so callers can tell a failed
			// parse from an empty one.
			isParseError = true;
			e.printStackTrace();
		}
	}

	public String getType() {
		return type;
	}

	public MemberEntity getFriend() {
		return friend;
	}

	public ArrayList<DynamicInfo> getDynamics() {
		return dynamics;
	}

	public ArrayList<PresentMessage> getPresentMessages() {
		return presentMessages;
	}
}
