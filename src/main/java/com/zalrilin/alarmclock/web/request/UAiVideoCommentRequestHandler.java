/*
 * Builds the request for one of four comment actions on a video, chosen by the type code each
 * constructor sets: 1 lists comments, 2 adds one, 3 deletes one and 4 replies. getURL picks the
 * endpoint from that code, and makeResponse passes the same code on so the reply is parsed to
 * match.
 */
package com.zalrilin.alarmclock.web.request;

import com.zalrilin.alarmclock.web.base.UAiBaseHttpRequestHandler;
import com.zalrilin.alarmclock.web.core.BaseResponse;
import com.zalrilin.alarmclock.web.response.UAiVideoCommentResponse;

/**
 * 描述：微视频评论
 */
public class UAiVideoCommentRequestHandler extends UAiBaseHttpRequestHandler {
    private long videoId;
    private long lastId;
    private int type;
    private long commentId;
    private long userId;
    private String content;

    /**
     * List mode; lastId and the inherited pageIndex page through the comments, for example
     * vid=7&lastID=0&pageIndex=1.
     */
    public UAiVideoCommentRequestHandler(long videoId, long lastId,int pageIndex){
        this.videoId = videoId;
        this.lastId = lastId;
        this.pageIndex = pageIndex;
        type = 1;
    }

    public UAiVideoCommentRequestHandler(long videoId,long userId, String content){
        this.videoId = videoId;
        this.userId = userId;
        this.content = content;
        type = 2;
    }

    /**
     * Any type is accepted here; 4 selects the reply endpoint, and a code outside 1 to 4 makes
     * getURL return null.
     */
    public UAiVideoCommentRequestHandler(int type, long videoId,long userId, String content){
        this.videoId = videoId;
        this.userId = userId;
        this.content = content;
        this.type = type;
    }

    public UAiVideoCommentRequestHandler(long commentId){
        this.commentId = commentId;
        type = 3;
    }

    @Override
    public String getURL(){
        return type == 1 ? String.format("%s/api/get-video-review-list/?vid=%s&lastID=%s&pageIndex=%s", "http://api.service.example", videoId, lastId, pageIndex) :
                (type == 2 ? String.format("%s/api/add-review/", "http://api.service.example")
                        : (type == 3 ? String.format("%s/api/delete-review/?rid=%s", "http://api.service.example", commentId)
                        : (type == 4 ? String.format("%s/api/reply-review/", "http://api.service.example") : null)));
    }

    @Override
    public BaseResponse makeResponse(String result) {
        return new UAiVideoCommentResponse(result, type);
    }

    public long getCommentId() {
        return commentId;
    }

    @Override
    public String getCacheUrl(){
        // Only list mode gets a cache key, and it holds the video id alone, so every page of one
        // video shares it; other modes return an empty key.
        return type == 1 ? "get-video-review-list-vid=" + videoId : "";
    }
}
