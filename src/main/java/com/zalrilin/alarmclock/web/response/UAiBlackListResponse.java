/*
 * Parses the reply to a blacklist request, with the type string choosing the reply shape: "list"
 * reads an array of member profiles, and any other value reads a single boolean. The user id given
 * to the constructor is only kept for getUserId.
 */
package com.zalrilin.alarmclock.web.response;

import com.zalrilin.alarmclock.entity.MemberEntity;
import com.zalrilin.alarmclock.util.StringUtil;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UAiBlackListResponse extends UAiBaseResponse {

    private String type;
    private long userId;
    private boolean result;
    private ArrayList<MemberEntity> members;

    /**
     * type and userId are stored before doResponse so the branch on type sees them.
     */
    public UAiBlackListResponse(String result,String type,long userId){
        this.type = type;
        this.userId = userId;
        doResponse(result);
    }

    @Override
    public void doResponse(String result) {
        try{
            if (checkStatus(result)) {
                result = result.replaceAll("[\\t\\n\\r]", "");
                JSONObject jsonObject = new JSONObject(result);
                // Any type other than exactly "list" is read as an action with one boolean result;
                // in the list case result stays false.
                if(!StringUtil.equals(type,"list")){
                    this.result = jsonObject.getBoolean("result");
                }
                else{
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    // An empty array leaves members null.
                    if(jsonArray != null && jsonArray.length() > 0){
                        int length = jsonArray.length();
                        members = new ArrayList<>(length);
                        for(int i = 0;i < length;i ++){
                            JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                            MemberEntity entity = new MemberEntity();
                            entity.setId(jsonObject2.getLong("UserID"));
                            entity.setUaiId(jsonObject2.getString("ZalrilinID"));
                            entity.setNickName(jsonObject2.getString("NickName"));
                            entity.setSex(jsonObject2.getInt("Gender"));
                            entity.setBirthDay(jsonObject2.getString("BirthDay"));
                            entity.setConstellation(jsonObject2.getString("Constellation"));
                            entity.setAvatar(jsonObject2.getString("Avatar"));
                            entity.setSignature(jsonObject2.getString("Signature"));
                            entity.setWeiboAvatar(jsonObject2.getString("WeiboAvatar"));
                            entity.setWeiboNickName(jsonObject2.getString("WeiboNickName"));
                            entity.setAge(jsonObject2.getInt("Age"));
                            members.add(entity);
                        }
                    }
                }
            }
        }catch (Exception e){
            // A missing key or a wrong type in any entry throws and is only printed; members then
            // holds the entries read before it.
            e.printStackTrace();
        }
    }

    public boolean isResult() {
        return result;
    }

    public long getUserId() {
        return userId;
    }

    public ArrayList<MemberEntity> getMembers() {
        return members;
    }
}
