/*
 * Targets the user info endpoint without parameters and parses the reply as member information.
 */
package com.zalrilin.alarmclock.web.request;

import com.zalrilin.alarmclock.web.base.UAiBaseHttpRequestHandler;
import com.zalrilin.alarmclock.web.core.BaseResponse;
import com.zalrilin.alarmclock.web.response.UAiFindMemberInfoResponse;

public class UAiFindMemberInfoRequestHandler extends UAiBaseHttpRequestHandler {

    private String colName;

    @Override
    public String getURL() {
        // No id is sent, so every instance produces the same URL.
        return String.format("%s/api/get-user-info/", "http://social.alarmclock.example");
    }

    @Override
    public BaseResponse makeResponse(String data) {
        return new UAiFindMemberInfoResponse(data);
    }

}
