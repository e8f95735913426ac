/*
 * Parses a list of videos, reading each entry's id, video URL and preview picture URL. A parse
 * error sets isParseError rather than printing a trace as the other responses here do.
 */
package com.zalrilin.alarmclock.web.response;

import com.zalrilin.alarmclock.entity.VideoEntity;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UAiAssistantVideoListResponse extends UAiBaseResponse {

    public UAiAssistantVideoListResponse(String result) {
        super(result);

    }

    private ArrayList<VideoEntity> videos;

    @Override
    public void doResponse(String result) {
        try {
            if (checkStatus(result)) {
                result = result.replaceAll("[\\t\\n\\r]", "");
                JSONObject jsonObject = new JSONObject(result);
                JSONArray jsonArray = jsonObject.getJSONArray("result");
                int length = jsonArray.length();
                // An empty array leaves videos null, so a reader of getVideos has to handle null
                // as well as a list.
                if(length != 0){
                    videos = new ArrayList<>(length);
                    for(int i = 0;i < length;i ++){
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        VideoEntity entity = new VideoEntity();
                        entity.setId(jsonObject1.getLong("VideoID"));
                        entity.setVideoUrl(jsonObject1.getString("VideoUrl"));
                        entity.setPicUrl(jsonObject1.getString("VideoPreviewPic"));
                        videos.add(entity);
                    }
                }
            }
        } catch (Exception e) {
            // The inherited isParseError flag is set on any exception, including a missing key in
            // one entry; videos may then hold the entries read before it.
            isParseError = true;
        }
    }

    public ArrayList<VideoEntity> getVideos() {
        return videos;
    }
}
