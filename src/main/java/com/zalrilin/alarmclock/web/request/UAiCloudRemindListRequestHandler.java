/*
 * Requests the cloud reminder list for one numeric type, and puts that type in the cache key too.
 */
package com.zalrilin.alarmclock.web.request;

import com.zalrilin.alarmclock.web.base.UAiBaseHttpRequestHandler;
import com.zalrilin.alarmclock.web.core.BaseResponse;
import com.zalrilin.alarmclock.web.response.UAiCloudRemindListResponse;

public class UAiCloudRemindListRequestHandler extends UAiBaseHttpRequestHandler {

    private int type;

    public UAiCloudRemindListRequestHandler(int type) {
        this.type = type;
    }

    @Override
    public String getURL() {
        return String.format("%s/api/get-yun-remind/?type=%s", "http://social.alarmclock.example", type);
    }

    @Override
    public BaseResponse makeResponse(String responseBody) {
        // The response gets a constant 0, not the type.
        return new UAiCloudRemindListResponse(responseBody, 0);
    }

    @Override
    public String getCacheUrl() {
        // Type 2 gives yun-remind-list-type=2.
        return String.format("yun-remind-list-type=%s", type);
    }

}
