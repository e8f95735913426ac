/*
 * Turns a status-checked JSON reply whose "result" array lists system messages into SystemMessage
 * objects. doResponse strips tabs and line breaks, builds one SystemMessage per array entry from
 * the user fields and CreateTime, and then adds the type-specific fields chosen by LogType. The
 * list stays null when the status check fails, when the array is empty, or when parsing throws
 * before the list is created. getSystemMessages returns that list as is.
 */
package com.zalrilin.alarmclock.web.response;

import com.zalrilin.alarmclock.pojo.SystemMessage;
import com.zalrilin.alarmclock.util.StringUtil;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UAiSystemMessageListResponse extends UAiBaseResponse {
    /**
     * Null until a non-empty result array is parsed. If a required key is missing partway through
     * the array, the exception ends the loop and the entries added before it remain.
     */
    private ArrayList<SystemMessage> mSystemMessages;

    public UAiSystemMessageListResponse(String responseJson) {
        super(responseJson);
    }

    @Override
    public void doResponse(String responseJson) {
        try {
            if (checkStatus(responseJson)) {
                // 对json数据中的回车等去除。
                responseJson = responseJson.replaceAll("[\\t\\n\\r]", "");
                // getJSONArray throws if "result" is absent or is not an array, which lands in the
                // catch below with the list still null.
                JSONArray resultObject = new JSONObject(responseJson).getJSONArray("result");
                int length = resultObject.length();
                if (length != 0) {
                    mSystemMessages = new ArrayList<SystemMessage>(length);
                    for (int i = 0; i < length; i++) {
                        JSONObject currentObject = resultObject.getJSONObject(i);
                        SystemMessage st = new SystemMessage();

                        st.setMemberId(currentObject.getLong("UserID"));
                        st.setNickName(currentObject.getString("NickName"));
                        st.setUaiId(currentObject.getString("ZalrilinID"));
                        st.setAvatar(currentObject.getString("Avatar"));
                        // optString tolerates missing Weibo keys, whereas the getString calls
                        // around it throw and abort the whole parse.
                        st.setWeiboNickName(currentObject.optString("WeiboNickName"));
                        st.setWeiboAvatar(currentObject.optString("WeiboAvatar"));
                        st.setCreate_time(currentObject.getString("CreateTime"));

                        String type = currentObject.getString("LogType");
                        st.setType(type);
                        // Only A2 and A6 read a nested "Video" object, and only D1 and F read the
                        // IsFollow flag. Any other LogType gets just the common fields, and the
                        // comparison goes through StringUtil.equalsIgnoreCase.
                        if (StringUtil.equalsIgnoreCase(type, "A2") || StringUtil.equalsIgnoreCase(type, "A6")) {
                            JSONObject video = currentObject.getJSONObject("Video");
                            st.setVideoUrl(video.getString("VideoUrl"));
                            st.setVideoPreviewPicUrl(video.getString("VideoPreviewPic"));
                            st.setStatus(video.getInt("Status"));
                            st.setPopularity(video.getInt("Popularity"));
                        } else if (StringUtil.equalsIgnoreCase(type, "D1") || StringUtil.equalsIgnoreCase(type, "F")) {
                            st.setFollow(currentObject.getInt("IsFollow"));
                        }
                        mSystemMessages.add(st);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ArrayList<SystemMessage> getSystemMessages() {
        return mSystemMessages;
    }
}
