/*
 * Likes or unlikes a video for a user, with the love flag choosing between two endpoints. The same
 * flag and the list position go to the response, so parsing knows which of the two actions the
 * reply belongs to.
 */
package com.zalrilin.alarmclock.web.request;

import com.zalrilin.alarmclock.web.core.BaseResponse;
import com.zalrilin.alarmclock.web.core.HttpRequestHandler;
import com.zalrilin.alarmclock.web.response.UAiVideoLoveResponse;

/**
 * 描述：微视频喜欢
 */
public class UAiVideoLoveHttpRequestHandler extends HttpRequestHandler {
    private boolean love;
    private long userId;
    private long videoId;
    private int position;

    public UAiVideoLoveHttpRequestHandler(boolean love,long userId,long videoId,int position){
        this.love = love;
        this.userId = userId;
        this.videoId = videoId;
        this.position = position;
    }

    @Override
    public String getURL() {
        // true selects like-video and false selects cancle-like-video; both send uid before vid.
        return love ? String.format("%s/api/like-video/?uid=%s&vid=%s", "http://api.service.example",userId,videoId) :
                (String.format("%s/api/cancle-like-video/?uid=%s&vid=%s", "http://api.service.example",userId,videoId));
    }

    @Override
    public BaseResponse makeResponse(String result) {
        return new UAiVideoLoveResponse(result, love, position);
    }
}
