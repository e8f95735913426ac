/*
 * Stores the "result" value of a status-checked reply as a raw Object of whatever JSON type it
 * has, together with the videoId and type string given to the constructor.
 */
package com.zalrilin.alarmclock.web.response;

import com.zalrilin.alarmclock.web.base.UAiBaseResponse;

import org.json.JSONObject;

/**
 * 视频分享后的操作
 */
public class UAiVideoShareResponse extends UAiBaseResponse {
    private Object result;
    private long videoId;
    private String type;

    public UAiVideoShareResponse(String responseJson, long videoId, String type) {
        super(responseJson);
        this.videoId = videoId;
        this.type = type;
    }

    @Override
    public void doResponse(String responseJson) {
        try {
            if (checkStatus(responseJson)) {
                //对json数据中的回车等去除。
                responseJson = responseJson.replaceAll("[\\t\\n\\r]", "");

                JSONObject jsonObject = new JSONObject(responseJson);
                // get throws if "result" is missing, which leaves result null. Callers must check
                // the object's type themselves.
                result = jsonObject.get("result");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Object getResult() {
        return result;
    }

    public long getVideoId() {
        return videoId;
    }

    public String getType() {
        return type;
    }
}
