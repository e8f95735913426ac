/*
 * Parses replies to comment-related requests, with the integer type given to the constructor
 * choosing how "result" is read. Type 1 builds a list of VideoComment from a result array, types 2
 * and 4 read sendResult and reviewID from a result object, and type 3 reads result as a single
 * boolean. The getters expose whichever fields that type filled, and the others keep their
 * defaults: null, 0 or false.
 */
package com.zalrilin.alarmclock.web.response;

import com.zalrilin.alarmclock.pojo.VideoComment;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UAiVideoCommentResponse extends UAiBaseResponse {
    private ArrayList<VideoComment> comments;

    private int type;

    private long commentId;

    private boolean result;


    /**
     * type is assigned before doResponse so the branch below sees it. Any type other than 1 to 4
     * parses nothing.
     */
    public UAiVideoCommentResponse(String responseJson, int type) {
        this.type = type;
        doResponse(responseJson);
    }

    @Override
    public void doResponse(String responseJson) {
        try {
            if (checkStatus(responseJson)) {
                //对json数据中的回车等去除。
                responseJson = responseJson.replaceAll("[\\t\\n\\r]", "");
                JSONObject jsonObject = new JSONObject(responseJson);
                if (type == 1) {
                    JSONArray resultObject = jsonObject.getJSONArray("result");
                    int length = resultObject.length();
                    // An empty array leaves comments null rather than an empty list.
                    if (length != 0) {
                        comments = new ArrayList<VideoComment>(length);
                        for (int i = 0; i < length; i++) {
                            JSONObject videoObject = resultObject.getJSONObject(i);
                            VideoComment comment = VideoComment.parseFromJson(videoObject);
                            comments.add(comment);
                        }
                    }
                } else if (type == 2) {
                    JSONObject resultObject = jsonObject.getJSONObject("result");
                    // For type 2 only commentId is stored, so isResult stays false. commentId
                    // stays 0 when sendResult is false.
                    boolean result = resultObject.getBoolean("sendResult");
                    if (result) {
                        commentId = resultObject.getLong("reviewID");
                    }
                } else if (type == 3) {
                    result = jsonObject.getBoolean("result");
                } else if (type == 4) {
                    JSONObject resultObject = jsonObject.getJSONObject("result");
                    // Type 4 reads reviewID regardless of sendResult. A reply without that key
                    // throws after result has already been set, leaving commentId at 0.
                    result = resultObject.getBoolean("sendResult");
                    commentId = resultObject.getLong("reviewID");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ArrayList<VideoComment> getComments() {
        return comments;
    }

    public int getType() {
        return type;
    }

    public long getCommentId() {
        return commentId;
    }

    public boolean isResult() {
        return result;
    }
}
