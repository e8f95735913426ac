/*
 * Reports a share of a video to one of two endpoints chosen by a type string. The response
 * receives the video id and the same type.
 */
package com.zalrilin.alarmclock.web.request;

import com.zalrilin.alarmclock.util.StringUtil;
import com.zalrilin.alarmclock.web.base.UAiBaseHttpRequestHandler;
import com.zalrilin.alarmclock.web.core.BaseResponse;
import com.zalrilin.alarmclock.web.response.UAiVideoShareResponse;

public class UAiVideoShareHttpRequestHandler extends UAiBaseHttpRequestHandler {

    private long userId;
    private long videoId;
    /**
     * Compared with StringUtil.equals; only the exact value "share_to_log" selects
     * share-video-to-log, and any other value goes to share-video.
     */
    private String type;

    // type "share_to_log" shares to the log, anything else is a normal share
    public UAiVideoShareHttpRequestHandler(long userId,long videoId,String type){
        this.userId = userId;
        this.videoId = videoId;
        this.type = type;
    }

    @Override
    public String getURL() {
        return StringUtil.equals(type,"share_to_log") ? String.format("%s/api/share-video-to-log/?uid=%s&vid=%s", "http://api.service.example",userId,videoId) :
                String.format("%s/api/share-video/?uid=%s&vid=%s", "http://api.service.example",userId,videoId);
    }

    @Override
    public BaseResponse makeResponse(String result) {
        return new UAiVideoShareResponse(result,videoId,type);
    }
}
