/*
 * Adds a user to the black list, removes one, or fetches a page of it, chosen by the type string;
 * the response gets the type and user id so it can tell which happened.
 */
package com.zalrilin.alarmclock.web.request;

import com.zalrilin.alarmclock.util.StringUtil;
import com.zalrilin.alarmclock.web.base.UAiBaseHttpRequestHandler;
import com.zalrilin.alarmclock.web.core.BaseResponse;
import com.zalrilin.alarmclock.web.response.UAiBlackListResponse;

public class UAiBlackListHttpRequestHandler extends UAiBaseHttpRequestHandler {

    private long userId;
    private String type;

    /**
     * Paging form: any type other than add or remove reaches the list endpoint, which also reads
     * the inherited pageSize.
     */
    public UAiBlackListHttpRequestHandler(String type, int pageIndex) {
        this.type = type;
        this.pageIndex = pageIndex;
    }

    /**
     * Used with add or remove; pageIndex is not set here.
     */
    public UAiBlackListHttpRequestHandler(long userId, String type) {
        this.userId = userId;
        this.type = type;
    }

    @Override
    public String getURL() {
        // add and remove share one endpoint and differ only in the act parameter.
        return StringUtil.equals(type, "add") ? String.format("%s/api/operation-black-list/?uid=%s&act=add", "http://social.alarmclock.example", userId) :
                StringUtil.equals(type, "remove") ? String.format("%s/api/operation-black-list/?uid=%s&act=move", "http://social.alarmclock.example", userId)
                        : String.format("%s/api/get-black-list/?pageIndex=%s&pageSize=%s", "http://social.alarmclock.example", pageIndex, pageSize);
    }

    @Override
    public BaseResponse makeResponse(String responseBody) {
        return new UAiBlackListResponse(responseBody, type, userId);
    }

}
