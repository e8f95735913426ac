/*
 * Runs one of four reminder operations chosen by optType: accept or reject a reminder, delete one
 * reminder mark, fetch the latest unread reminder, or delete several marks by an id string. Each
 * constructor sets only what its operation needs. The response gets rid, type and optType to read
 * the reply.
 */
package com.zalrilin.alarmclock.web.request;

import com.zalrilin.alarmclock.web.base.UAiBaseHttpRequestHandler;
import com.zalrilin.alarmclock.web.core.BaseResponse;
import com.zalrilin.alarmclock.web.response.UAiCloudRemindOperateResponse;

public class UAiCloudRemindOperateRequestHandler extends UAiBaseHttpRequestHandler {

    /**
     * These values match the literals tested in getURL.
     */
    public static final int TYPE_ACCEPT_OR_REJECT_REMIND = 1;
    public static final int TYPE_DELETE_FRIEND_REMIND_LOG = 2;
    public static final int TYPE_FIND_LAST_UN_READ_REMIND = 3;
    public static final int TYPE_BATCH_DELETE_FRIEND_REMIND_LOG = 4;

    private int optType;
    private long rid;
    private int type;
    private String ids;

    public UAiCloudRemindOperateRequestHandler(long rid, int optType) {
        this.rid = rid;
        this.optType = optType;
    }

    public UAiCloudRemindOperateRequestHandler(int optType) {
        this.optType = optType;
    }

    /**
     * Only operation 1 reads type, which it sends as the type parameter.
     */
    public UAiCloudRemindOperateRequestHandler(long rid, int type, int optType) {
        this.rid = rid;
        this.type = type;
        this.optType = optType;
    }

    /**
     * For operation 4; ids goes into the id parameter as given.
     */
    public UAiCloudRemindOperateRequestHandler(String ids, int optType) {
        this.ids = ids;
        this.optType = optType;
    }

    @Override
    public String getURL() {
        // Operations 2 and 4 share the delete endpoint, one with rid and one with ids; an optType
        // outside 1 to 4 returns an empty string.
        return optType == 1 ? String.format("%s/api/operation-yun-remind/?id=%s&type=%s", "http://social.alarmclock.example", rid, type) :
                optType == 2 ? String.format("%s/api/delete-yun-remind-mark/?id=%s", "http://social.alarmclock.example", rid) :
                        optType == 3 ? String.format("%s/api/get-new-yun-remind-info", "http://social.alarmclock.example") :
                                optType == 4 ? String.format("%s/api/delete-yun-remind-mark/?id=%s", "http://social.alarmclock.example", ids) : "";
    }

    @Override
    public BaseResponse makeResponse(String responseBody) {
        return new UAiCloudRemindOperateResponse(responseBody, rid, type, optType);
    }

}
