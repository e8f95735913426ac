/*
 * Reads "result" the same three ways, as a boolean, an integer or a string, so at most one of
 * result, popularityNumber and message is set per reply. love and position come from the
 * constructor and are only stored.
 */
package com.zalrilin.alarmclock.web.response;

import com.zalrilin.alarmclock.web.base.UAiBaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频点赞或取消点赞后的操作
 */
public class UAiVideoLoveResponse extends UAiBaseResponse {
    /**
     * Null when the reply's result was not a boolean, or when parsing did not run.
     */
    private Boolean result;
    private Integer popularityNumber;
    private String message;
    private boolean love;

    private int position;

    public UAiVideoLoveResponse(String responseJson, boolean love, int position) {
        super(responseJson);
        this.love = love;
        this.position = position;
    }

    @Override
    public void doResponse(String responseJson) {
        try {
            if (checkStatus(responseJson)) {
                //对json数据中的回车等去除。
                responseJson = responseJson.replaceAll("[\\t\\n\\r]", "");

                JSONObject jsonObject = new JSONObject(responseJson);
                // An integer result such as 12 fails here and lands in popularityNumber. Text that
                // is neither a boolean nor a number lands in message.
                try {
                    result = jsonObject.getBoolean("result");
                } catch (JSONException e) {
                    try {
                        popularityNumber = jsonObject.getInt("result");
                    } catch (JSONException e1) {
                        message = jsonObject.getString("result");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Boolean isResult() {
        return result;
    }

    public Integer getPopularityNumber() {
        return popularityNumber;
    }

    public String getMessage() {
        return message;
    }

    public boolean isLove() {
        return love;
    }

    public int getPosition() {
        return position;
    }
}
