/*
 * Parses the reply to deleting an assistant video into a boolean, read through isResult. It also
 * keeps the id of the video given to the constructor, read through getVideoId.
 */
package com.zalrilin.alarmclock.web.response;

import com.zalrilin.alarmclock.web.base.UAiBaseResponse;

import org.json.JSONObject;

public class UAiAssistantVideoDeleteResponse extends UAiBaseResponse {
    private boolean result;

    public UAiAssistantVideoDeleteResponse(String result,long videoId) {
        super(result);
        this.videoId = videoId;
    }

    @Override
    public void doResponse(String result) {
        try {
            if (checkStatus(result)) {
                result = result.replaceAll("[\\t\\n\\r]", "");
                JSONObject jsonObject = new JSONObject(result);
                // result stays false unless the status check passes and the boolean parses.
                this.result = jsonObject.getBoolean("result");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isResult() {
        return result;
    }

    private long videoId;

    public long getVideoId() {
        return videoId;
    }
}
