/*
 * Reads the "result" of a status-checked reply first as a boolean, then as an integer, then as a
 * string, storing it in at most one of three fields. position is stored from the constructor and
 * returned unchanged; parsing does not use it.
 */
package com.zalrilin.alarmclock.web.response;

import com.zalrilin.alarmclock.web.base.UAiBaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class UAiVideoDownResponse extends UAiBaseResponse {
    /**
     * Wrapper types are used here, so null marks the forms that did not match or were never
     * parsed.
     */
    private Boolean result;
    private Integer popularityNumber;
    private String message;

    private int position;

    public UAiVideoDownResponse(String responseJson, int position) {
        super(responseJson);
        this.position = position;
    }

    @Override
    public void doResponse(String responseJson) {
        try {
            if (checkStatus(responseJson)) {
                //对json数据中的回车等去除。
                responseJson = responseJson.replaceAll("[\\t\\n\\r]", "");

                JSONObject jsonObject = new JSONObject(responseJson);
                // Example: a result of true fills result. A result of 57 fails getBoolean and
                // fills popularityNumber with 57. A result of "done" fails both and fills message.
                // getBoolean also accepts the strings "true" and "false".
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

    public int getPosition() {
        return position;
    }
}
