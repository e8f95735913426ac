/*
 * Follows one user by sending its id as followUserID; it extends the core HttpRequestHandler
 * directly and passes the position on to the response.
 */
package com.zalrilin.alarmclock.web.request;

import com.zalrilin.alarmclock.web.core.BaseResponse;
import com.zalrilin.alarmclock.web.core.HttpRequestHandler;
import com.zalrilin.alarmclock.web.response.UAiFriendAttentionResponse;

public class UAiFriendAttentionHttpRequestHandler extends HttpRequestHandler {

    private long userId;
    /**
     * position is not in the URL; only UAiFriendAttentionResponse receives it.
     */
    private int position;

    public UAiFriendAttentionHttpRequestHandler(long userId, int position) {
        this.userId = userId;
        this.position = position;
    }

    @Override
    public String getURL() {
        return String.format("%s/api/follow-user/?followUserID=%s", "http://social.alarmclock.example", userId);
    }

    @Override
    public BaseResponse makeResponse(String responseBody) {
        return new UAiFriendAttentionResponse(responseBody, position);
    }

}
