/*
 * Stores a target user, video, text and time for a cloud reminder, targets the reminder endpoint
 * with no query string, and reads back a simple result.
 */
package com.zalrilin.alarmclock.web.request;

import com.zalrilin.alarmclock.web.base.UAiBaseHttpRequestHandler;
import com.zalrilin.alarmclock.web.core.BaseResponse;
import com.zalrilin.alarmclock.web.response.UAiSimpleResultResponse;

public class UAiCloudRemindRequestHandler extends UAiBaseHttpRequestHandler {
    private long uid;
    private long vid;
    private String content;
    private long rtime;

    public UAiCloudRemindRequestHandler(long uid, long vid, String content, long rtime) {
        this.uid = uid;
        this.vid = vid;
        this.content = content;
        this.rtime = rtime;
    }

    @Override
    public String getURL() {
        // The URL has no parameters, and none of the four fields is formatted into it here.
        return String.format("%s/api/yun-remind/", "http://social.alarmclock.example");
    }

    @Override
    public BaseResponse makeResponse(String responseBody) {
        // The second argument is a constant 0.
        return new UAiSimpleResultResponse(responseBody, 0);
    }

}
