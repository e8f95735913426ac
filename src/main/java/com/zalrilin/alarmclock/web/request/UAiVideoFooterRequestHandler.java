/*
 * Requests the footer entries of a video one page at a time, with a fixed page size of 20. The
 * video id, list index and view holder are not used in the URL apart from the id; all three are
 * handed to the response along with the raw result.
 */
package com.zalrilin.alarmclock.web.request;

import com.zalrilin.alarmclock.adapter.UAiDynamicAdapter;
import com.zalrilin.alarmclock.web.base.UAiBaseHttpRequestHandler;
import com.zalrilin.alarmclock.web.core.BaseResponse;
import com.zalrilin.alarmclock.web.response.UAiVideoFooterResponse;

/**
 * 描述：微视频自身带的Footer
 */
public class UAiVideoFooterRequestHandler extends UAiBaseHttpRequestHandler {

    private long videoId;
    private int index;
    /**
     * Fixed at 20 with no setter, so every request sends pageSize=20.
     */
    private int pageSize = 20;
    private UAiDynamicAdapter.ViewHolder viewHolder;

    /**
     * pageIndex is the field inherited from the base handler; index is the caller's list position
     * and is what getIndex returns.
     */
    public UAiVideoFooterRequestHandler(long videoId,int pageIndex,int index,UAiDynamicAdapter.ViewHolder holder){
        this.videoId = videoId;
        this.pageIndex = pageIndex;
        this.index = index;
        this.viewHolder = holder;
    }

    @Override
    public String getURL() {
        return String.format("%s/api/get-footer/?videoID=%s&pageIndex=%s&pageSize=%s", "http://api.service.example",videoId,pageIndex,pageSize);
    }

    @Override
    public BaseResponse makeResponse(String result) {
        return new UAiVideoFooterResponse(result, videoId, index,viewHolder);
    }

    public int getIndex() {
        return index;
    }
}
