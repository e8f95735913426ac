/*
 * Parses the reply to one of four activity queries. The type code from the constructor chooses
 * both the JSON shape expected and the field filled: 101 fills a list of activities, 102 one
 * detail record, 103 a member list and 104 a list of dynamic entries. Only that one field is set
 * and the others stay null; all stay null when the status check fails. getType exposes the code so
 * a reader can tell which getter holds data.
 */
package com.zalrilin.alarmclock.web.response;

import com.zalrilin.alarmclock.entity.MemberEntity;
import com.zalrilin.alarmclock.pojo.ActivityDetailInfo;
import com.zalrilin.alarmclock.pojo.ActivityInfo;
import com.zalrilin.alarmclock.pojo.DynamicInfo;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UAiActivityResponse extends UAiBaseResponse {

    private ArrayList<ActivityInfo> activityInfos;
    private int type;
    private ActivityDetailInfo detail;
    private ArrayList<MemberEntity> members;
    private ArrayList<DynamicInfo> dynamicInfos;

    /**
     * type must be stored before doResponse runs, because parsing branches on it.
     */
    public UAiActivityResponse(String result,int type){
        this.type = type;
        doResponse(result);
    }

    @Override
    public void doResponse(String result) {
        try {
            if (checkStatus(result)) {
                // Tabs, newlines and carriage returns are removed from the whole text before
                // parsing, including any that sit inside string values.
                result = result.replaceAll("[\\t\\n\\r]", "");
                JSONObject jsonObject = new JSONObject(result);
                if(type == 101){
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    // An empty array leaves activityInfos null rather than an empty list.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        int length = jsonArray.length();
                        activityInfos = new ArrayList<>(length);
                        for (int i = 0; i < length; i++) {
                            JSONObject itemJson = jsonArray.getJSONObject(i);
                            ActivityInfo info = new ActivityInfo();
                            info.setId(itemJson.getLong("ID"));
                            info.setName(itemJson.getString("ActionName"));
                            info.setUrl(itemJson.getString("ActionBanner"));
                            activityInfos.add(info);
                        }
                    }
                }
                else if(type == 102){
                    JSONObject resultObject = jsonObject.getJSONObject("result");
                    detail = new ActivityDetailInfo();
                    detail.setId(resultObject.getLong("ID"));
                    detail.setName(resultObject.getString("ActionName"));
                    detail.setNote(resultObject.getString("ActionIntro"));
                    detail.setReward(resultObject.getString("ActionReward"));
                    detail.setRule(resultObject.getString("ActionRule"));
                    detail.setDueTime(resultObject.getString("DueTime"));
                    // An IsJoinAction of 1 means joined; any other number counts as not joined.
                    detail.setHasJoin(resultObject.getInt("IsJoinAction") == 1);
                    detail.setJoinUserNumber(resultObject.getInt("JoinUserNums"));
                }

                else if(type == 103){
                    JSONArray resultArray = jsonObject.getJSONArray("result");
                    int length = resultArray.length();
                    // As with 101, no entries leaves members null.
                    if(length != 0){
                        members = new ArrayList<>(length);
                        for(int i = 0;i < length;i++){
                            JSONObject jsonFriend = resultArray.getJSONObject(i);
                            MemberEntity entity = new MemberEntity();
                            entity.setId(jsonFriend.getLong("UserID"));
                            entity.setUaiId(jsonFriend.getString("ZalrilinID"));
                            entity.setNickName(jsonFriend.getString("NickName"));
                            entity.setAvatar(jsonFriend.getString("Avatar"));
                            entity.setWeiboAvatar(jsonFriend.getString("WeiboAvatar"));
                            entity.setWeiboNickName(jsonFriend.getString("WeiboNickName"));
                            members.add(entity);
                        }
                    }
                }
                else if(type == 104){
                    // The already cleaned text is parsed again by the take list response, given an
                    // empty second argument, and its dynamic entries are taken as they are.
                    UAiTakeListResponse response = new UAiTakeListResponse(result,"");
                    if(response != null){
                        dynamicInfos = response.getDynamicInfos();
                    }
                }
            }
        } catch (Exception e) {
            // A missing key or a wrong type throws and is only printed; the list is assigned
            // before its loop, so it may hold the entries read before the failure.
            e.printStackTrace();
        }
    }

    public ArrayList<ActivityInfo> getActivityInfos() {
        return activityInfos;
    }

    public ActivityDetailInfo getDetail() {
        return detail;
    }

    public ArrayList<MemberEntity> getMembers() {
        return members;
    }

    public ArrayList<DynamicInfo> getDynamicInfos() {
        return dynamicInfos;
    }

    public int getType() {
        return type;
    }
}
