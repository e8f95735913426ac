/*
 * Invites one friend or several through the invite endpoint, using position as a mode flag: -1
 * selects the id string form, and any other value selects the single id form.
 */
package com.zalrilin.alarmclock.web.request;

import com.zalrilin.alarmclock.web.core.BaseResponse;
import com.zalrilin.alarmclock.web.core.HttpRequestHandler;
import com.zalrilin.alarmclock.web.response.UAiFriendInviteResponse;

public class UAiFriendInviteRequestHandler extends HttpRequestHandler {

    private Long webFriendId;
    private String webFriendIds;
    private int position;

    /**
     * webFriendId is boxed; the single form formats its value.
     */
    public UAiFriendInviteRequestHandler(Long webFriendId, int position) {
        this.webFriendId = webFriendId;
        this.position = position;
    }

    public UAiFriendInviteRequestHandler(String webFriendIds) {
        this.webFriendIds = webFriendIds;
        // -1 marks the multi-id form, so getURL sends webFriendIds and the response receives -1.
        this.position = -1;
    }


    @Override
    public String getURL() {
        // Both branches use the same uid parameter and differ only in which field fills it.
        return position == -1 ? String.format("%s/api/invite-user/?uid=%s", "http://social.alarmclock.example", webFriendIds) : String.format("%s/api/invite-user/?uid=%s", "http://social.alarmclock.example", webFriendId);
    }

    @Override
    public BaseResponse makeResponse(String responseBody) {
        return new UAiFriendInviteResponse(position, responseBody);
    }

}
