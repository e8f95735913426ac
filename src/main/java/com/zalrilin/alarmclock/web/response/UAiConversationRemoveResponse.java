/*
 * Reads a reply whose "result" is a boolean and exposes it through isSuccess.
 */
package com.zalrilin.alarmclock.web.response;

import com.zalrilin.alarmclock.web.base.UAiBaseResponse;

import org.json.JSONObject;

public class UAiConversationRemoveResponse extends UAiBaseResponse {

    /**
     * Stays false when checkStatus rejects the reply, when "result" is missing or not a boolean,
     * or when parsing throws.
     */
    private boolean success;

    public UAiConversationRemoveResponse(String response) {
        super(response);
    }

    @Override
    public void doResponse(String response) {
        try {
            if (checkStatus(response)) {
                response = response.replaceAll("[\\t\\n\\r]", "");
                JSONObject obj = new JSONObject(response);
                success = obj.getBoolean("result");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isSuccess() {
        return success;
    }
}
