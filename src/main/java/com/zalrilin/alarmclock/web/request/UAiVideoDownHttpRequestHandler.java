/*
 * Reports one download of a video for a user; the position given to the constructor is not part of
 * the URL and is only passed through to the response.
 */
package com.zalrilin.alarmclock.web.request;

import com.zalrilin.alarmclock.web.core.BaseResponse;
import com.zalrilin.alarmclock.web.core.HttpRequestHandler;
import com.zalrilin.alarmclock.web.response.UAiVideoDownResponse;

/**
 * 描述：微视频下载次数
 */
public class UAiVideoDownHttpRequestHandler extends HttpRequestHandler {
    private long videoId;
    private long userId;
    private int position;

    public UAiVideoDownHttpRequestHandler(long userId,long videoId, int position){
        this.userId = userId;
        this.videoId = videoId;
        this.position = position;
    }

    @Override
    public String getURL() {
        // User id comes before video id in this query.
        return String.format("%s/api/download-video/?uid=%s&vid=%s", "http://api.service.example",userId,videoId);
    }

    @Override
    public BaseResponse makeResponse(String result) {
        return new UAiVideoDownResponse(result, position);
    }
}
