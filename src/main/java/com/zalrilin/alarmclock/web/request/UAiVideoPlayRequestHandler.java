/*
 * Reports one view of a video for a user, and passes the position through to a generic simple
 * result response.
 */
package com.zalrilin.alarmclock.web.request;

import com.zalrilin.alarmclock.web.core.BaseResponse;
import com.zalrilin.alarmclock.web.core.HttpRequestHandler;
import com.zalrilin.alarmclock.web.response.UAiSimpleResultResponse;

/**
 * 描述：微视频播放次数
 */
public class UAiVideoPlayRequestHandler extends HttpRequestHandler {

    private long videoId;
    private long userId;
    private int position;

    /**
     * The constructor takes user then video, while the query sends vid before uid.
     */
    public UAiVideoPlayRequestHandler(long userId, long videoId, int position){
        this.videoId = videoId;
        this.userId = userId;
        this.position = position;
    }

    @Override
    public String getURL() {
        return String.format("%s/api/view-video/?vid=%s&uid=%s", "http://api.service.example",videoId,userId);
    }

    @Override
    public BaseResponse makeResponse(String result) {
        return new UAiSimpleResultResponse(result,position);
    }
}
