/*
 * Lists either one user's fans or the current user's friends of a type, choosing by whether type
 * is blank and userId is positive. Paging fields are private here, and pageSize defaults to 10.
 */
package com.zalrilin.alarmclock.web.request;

import com.zalrilin.alarmclock.util.StringUtil;
import com.zalrilin.alarmclock.web.core.BaseResponse;
import com.zalrilin.alarmclock.web.core.HttpRequestHandler;
import com.zalrilin.alarmclock.web.response.UAiFriendListResponse;

public class UAiFriendListRequestHandler extends HttpRequestHandler {

    private int pageIndex;
    /**
     * This default applies to the two constructors that take no size.
     */
    private int pageSize = 10;
    private Long userId;
    private String type;

    public UAiFriendListRequestHandler(Long userId, int pageIndex) {
        this.userId = userId;
        this.pageIndex = pageIndex;
    }

    public UAiFriendListRequestHandler(String type, int pageIndex) {
        this.type = type;
        this.pageIndex = pageIndex;
    }

    public UAiFriendListRequestHandler(String type, int pageIndex, int pageSize) {
        this.type = type;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    @Override
    public String getURL() {
        // User 8 with no type and page 1 gives user-fans/?uid=8&pageIndex=1&pageSize=10; a blank
        // type with a null or non-positive userId falls through to my-friend, where a null type is
        // formatted as null.
        return StringUtil.isBlank(type) && userId != null && userId > 0 ? String.format("%s/api/user-fans/?uid=%s&pageIndex=%s&pageSize=%s", "http://social.alarmclock.example", userId, pageIndex, pageSize)
                : String.format("%s/api/my-friend/?type=%s&pageIndex=%s&pageSize=%s", "http://social.alarmclock.example", type, pageIndex, pageSize);
    }

    @Override
    public BaseResponse makeResponse(String responseBody) {
        return new UAiFriendListResponse(responseBody, type);
    }

    @Override
    public String getCacheUrl() {
        // The key uses the same test as getURL and leaves out the page, so all pages share a key.
        return StringUtil.isBlank(type) && userId != null && userId > 0 ? String.format("user-fans-uid=%s", userId) : String.format("my-friend-type=%s", type);
    }

}
