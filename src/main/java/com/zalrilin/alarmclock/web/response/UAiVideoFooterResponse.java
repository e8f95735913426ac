/*
 * Parses a status-checked reply whose "result" array lists footer users into VideoFooter objects,
 * each with user ID, nicknames, ID and avatars. The videoId, index and adapter ViewHolder passed
 * to the constructor are not used in parsing; they are kept and returned by their getters
 * alongside the parsed list. getFooters returns null when the check fails, when the array is
 * empty, or when an exception occurs before the list is created.
 */
package com.zalrilin.alarmclock.web.response;

import com.zalrilin.alarmclock.adapter.UAiDynamicAdapter;
import com.zalrilin.alarmclock.pojo.VideoFooter;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UAiVideoFooterResponse extends UAiBaseResponse {

    private long videoId;
    private int index;
    /**
     * Held by reference for as long as this response object lives.
     */
    private UAiDynamicAdapter.ViewHolder viewHolder;
    private ArrayList<VideoFooter> footers;

    public UAiVideoFooterResponse(String responseJson, long videoId, int index, UAiDynamicAdapter.ViewHolder viewHolder) {
        super(responseJson);
        this.videoId = videoId;
        this.index = index;
        this.viewHolder = viewHolder;
    }

    @Override
    public void doResponse(String responseJson) {
        try {
            if (checkStatus(responseJson)) {
                //对json数据中的回车等去除。
                responseJson = responseJson.replaceAll("[\\t\\n\\r]", "");
                JSONArray resultObject = new JSONObject(responseJson).getJSONArray("result");
                if(resultObject != null && resultObject.length() > 0) {
                    int size = resultObject.length();
                    footers = new ArrayList<VideoFooter>(size);
                    for(int i = 0; i < size; i++) {
                        JSONObject infoObject = resultObject.getJSONObject(i);
                        VideoFooter footer = new VideoFooter();

                        // Every field here is read with getString or getLong, so a missing key
                        // throws and stops the loop with only the earlier footers kept. Unlike the
                        // footers in the feed reply, no GoodsImgUrl is read.
                        footer.setMemberId(infoObject.getLong("UserID"));
                        footer.setNickName(infoObject.getString("NickName"));
                        footer.setUaiId(infoObject.getString("ZalrilinID"));
                        footer.setAvatar(infoObject.getString("Avatar"));
                        footer.setWeiboNickName(infoObject.getString("WeiboNickName"));
                        footer.setWeiboAvatar(infoObject.getString("WeiboAvatar"));

                        footers.add(footer);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public long getVideoId() {
        return videoId;
    }

    public int getIndex() {
        return index;
    }

    public UAiDynamicAdapter.ViewHolder getViewHolder() {
        return viewHolder;
    }

    public ArrayList<VideoFooter> getFooters() {
        return footers;
    }
}
