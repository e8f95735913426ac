/*
 * Converts a status-checked reply whose "result" array holds video feed entries into DynamicInfo
 * objects. For each entry, doResponse builds a MemberEntity for the posting user and a VideoEntity
 * with counts, owner details, footer users and comments, then wraps both in a DynamicInfo tagged
 * "video". The type string given to the constructor is only stored and returned by getType;
 * parsing does not read it. An exception from a missing required key is printed, and the list
 * keeps the entries finished before it.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class UAiTakeListResponse extends UAiBaseResponse {
    /**
     * Null until a non-empty result array is seen. Each fully parsed entry appends exactly one
     * DynamicInfo.
     */
    private ArrayList<DynamicInfo> dynamicInfos;

    private String type;

    /**
     * No responseJson is passed to a superclass constructor here. type is set first and doResponse
     * is then called directly, so the object is fully parsed when construction returns.
     */
    public UAiTakeListResponse(String responseJson, String type) {
        this.type = type;
        doResponse(responseJson);
    }

    @Override
    public void doResponse(String responseJson) {
        try {
            if (checkStatus(responseJson)) {
                //对json数据中的回车等去除。
                responseJson = responseJson.replaceAll("[\\t\\n\\r]", "");

                JSONObject jsonObject = new JSONObject(responseJson);
                JSONArray resultObject = jsonObject.getJSONArray("result");
                if (resultObject != null && resultObject.length() > 0) {
                    int size = resultObject.length();
                    dynamicInfos = new ArrayList<DynamicInfo>(size);
                    for (int i = 0; i < size; i++) {
                        JSONObject infoObject = resultObject.getJSONObject(i);
                        //解析用户
                        MemberEntity entity = new MemberEntity();
                        entity.setId(infoObject.getLong("UserID"));
                        entity.setUaiId(infoObject.getString("ZalrilinID"));
                        entity.setNickName(infoObject.getString("NickName"));
                        entity.setAvatar(infoObject.getString("Avatar"));
                        entity.setWeiboNickName(infoObject.getString("WeiboNickName"));
                        entity.setWeiboAvatar(infoObject.getString("WeiboAvatar"));
                        // GoodsNumbers is read twice: once into the member here and again into the
                        // video further down.
                        entity.setGoodNumber(infoObject.getInt("GoodsNumbers"));

                        //解析视频信息
                        VideoEntity videoEntity = new VideoEntity();
                        videoEntity.setId(infoObject.getLong("VideoID"));
                        videoEntity.setVideoUrl(infoObject.getString("VideoUrl"));
                        videoEntity.setPicUrl(infoObject.getString("VideoPreviewPic"));
                        videoEntity.setLoveTime(infoObject.getInt("LikeNumbers"));
                        videoEntity.setDownloadTime(infoObject.getInt("DownloadNumbers"));
                        videoEntity.setShareTime(infoObject.getInt("ShareNumbers"));
                        videoEntity.setPlayTime(infoObject.getInt("ViewNumbers"));
                        videoEntity.setVideoMemo(infoObject.getString("VideoMemo"));
                        videoEntity.setGoodNumber(infoObject.getInt("GoodsNumbers"));
                        videoEntity.setCommentNumber(infoObject.getInt("ReviewNumbers"));
                        // City is the only video field read with optString. The other getString
                        // and getInt calls throw when their key is missing.
                        videoEntity.setCity(infoObject.optString("City"));

                        // CreateTime, IsLike, LogType, UnixCreateTime and ID are guarded with
                        // has(), so entries without them still parse. VideoCreateTime has no guard
                        // and is required.
                        if (infoObject.has("CreateTime"))
                            videoEntity.setCreate_time(infoObject.getString("CreateTime"));
                        videoEntity.setVideo_create_time(infoObject.getString("VideoCreateTime"));

                        if (infoObject.has("IsLike"))
                            videoEntity.setLove(infoObject.getInt("IsLike") == 1);

                        // For LogType A7, the video's owner fields come from the By-prefixed keys,
                        // so the video owner can differ from the member read from UserID. For
                        // every other LogType, or when LogType is absent, the owner is copied from
                        // the member parsed above.
                        if (infoObject.has("LogType") && StringUtil.equals(infoObject.getString("LogType"), "A7")) {
                            videoEntity.setMemberId(infoObject.getLong("ByUserID"));
                            videoEntity.setUaiId(infoObject.getString("ByZalrilinID"));
                            videoEntity.setNickName(infoObject.getString("ByNickName"));
                            videoEntity.setAvatar(infoObject.getString("ByAvatar"));
                            videoEntity.setWeiboNickName(infoObject.getString("ByWeiboNickName"));
                            videoEntity.setWeiboAvatar(infoObject.getString("ByWeiboAvatar"));
                        } else {
                            videoEntity.setMemberId(entity.getId());
                            videoEntity.setNickName(entity.getNickName());
                            videoEntity.setUaiId(entity.getUaiId());
                            videoEntity.setAvatar(entity.getAvatar());
                            videoEntity.setWeiboAvatar(entity.getWeiboAvatar());
                            videoEntity.setWeiboNickName(entity.getWeiboNickName());
                        }

                        videoEntity.setShareVideoURL(infoObject.getString("ShareVideoURL"));

                        // Footer and Review are both read with getJSONArray, so each entry must
                        // contain them. An empty array simply skips setting footers or comments on
                        // the video.
                        JSONArray footersObject = infoObject.getJSONArray("Footer");
                        if (footersObject != null && footersObject.length() > 0) {
                            ArrayList<VideoFooter> videoFooters = new ArrayList<VideoFooter>(footersObject.length());
                            for (int j = 0; j < footersObject.length(); j++) {
                                JSONObject footerObject = footersObject.getJSONObject(j);
                                VideoFooter videoFooter = new VideoFooter();
                                videoFooter.setMemberId(footerObject.getLong("UserID"));
                                videoFooter.setNickName(footerObject.getString("NickName"));
                                videoFooter.setUaiId(footerObject.getString("ZalrilinID"));
                                videoFooter.setAvatar(footerObject.getString("Avatar"));
                                videoFooter.setWeiboNickName(footerObject.getString("WeiboNickName"));
                                videoFooter.setWeiboAvatar(footerObject.getString("WeiboAvatar"));
                                // GoodsImgUrl is optional; when it is absent, the footer gets no
                                // present picture URL.
                                if (footerObject.has("GoodsImgUrl"))
                                    videoFooter.setPresentPicUrl(footerObject.getString("GoodsImgUrl"));
                                videoFooters.add(videoFooter);
                            }

                            // The flag is true only when exactly 20 footers were parsed: 20 gives
                            // true, while 19 or 21 gives false.
                            videoEntity.setHasMoreFooter(videoFooters != null ? videoFooters.size() == 20 : false);
                            videoEntity.setFooters(videoFooters);
                        }

                        JSONArray commentsObject = infoObject.getJSONArray("Review");
                        if (commentsObject != null && commentsObject.length() > 0) {
                            ArrayList<VideoComment> videoComments = new ArrayList<VideoComment>(commentsObject.length());
                            for (int j = 0; j < commentsObject.length(); j++) {
                                JSONObject commentObject = commentsObject.getJSONObject(j);
                                // Each comment object is handed to VideoComment.parseFromJson
                                // rather than being parsed field by field here.
                                VideoComment videoComment = VideoComment.parseFromJson(commentObject);
                                videoComments.add(videoComment);
                            }

                            videoEntity.setComments(videoComments);
                        }

                        //解析dynamic信息
                        DynamicInfo info = new DynamicInfo();
                        info.setMember(entity);
                        // Every entry from this reply is tagged with the literal "video", whatever
                        // its LogType.
                        info.setType("video");
                        info.setVideo(videoEntity);
                        if (infoObject.has("LogType"))
                            info.setLogType(infoObject.getString("LogType"));
                        if (infoObject.has("UnixCreateTime"))
                            info.setUnixCreateTime(infoObject.getString("UnixCreateTime"));
                        if (infoObject.has("ID"))
                            info.setId(infoObject.getLong("ID"));
                        dynamicInfos.add(info);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getType() {
        return type;
    }

    public ArrayList<DynamicInfo> getDynamicInfos() {
        return dynamicInfos;
    }
}
