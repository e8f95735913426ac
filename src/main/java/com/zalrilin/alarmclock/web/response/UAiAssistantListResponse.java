/*
 * Parses a ranking reply into one of two lists, chosen by the rank type from the constructor.
 * Types 1, 3, 4 and 5 read each entry as a member profile; type 2 reads each entry as a special
 * that carries its own list of assistant members. Any other type, an empty array or a failed
 * status check leaves both lists null. getRankType tells a reader which list to use.
 */
package com.zalrilin.alarmclock.web.response;

import com.zalrilin.alarmclock.entity.MemberEntity;
import com.zalrilin.alarmclock.pojo.SelectSpecial;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UAiAssistantListResponse extends UAiBaseResponse {

    private ArrayList<MemberEntity> members;
    private ArrayList<SelectSpecial> selectSpecials;
    private int rankType;

    /**
     * rankType is stored before doResponse because parsing branches on it.
     */
    public UAiAssistantListResponse(String result,int rankType){
        this.rankType = rankType;
        doResponse(result);
    }

    @Override
    public void doResponse(String result) {
        try{
            if(checkStatus(result)){
                result = result.replaceAll("[\\t\\n\\r]","");
                JSONObject jsonObject = new JSONObject(result);
                JSONArray jsonArray = jsonObject.getJSONArray("result");
                int length = jsonArray.length();
                // An empty result array leaves both lists null instead of empty.
                if(length != 0){
                    if(rankType == 1 || rankType == 3 || rankType == 4 || rankType == 5){
                        members = new ArrayList<>(length);
                        for(int i = 0;i < length;i ++){
                            JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                            MemberEntity entity = new MemberEntity();
                            entity.setId(jsonObject2.getLong("UserID"));
                            entity.setNickName(jsonObject2.getString("NickName"));
                            // Gender is stored unchanged as an int in the sex field.
                            entity.setSex(jsonObject2.getInt("Gender"));
                            entity.setAge(jsonObject2.getInt("Age"));
                            entity.setBirthDay(jsonObject2.getString("BirthDay"));
                            entity.setPopularityNumber(jsonObject2.getInt("PopularityNumbers"));
                            entity.setSignature(jsonObject2.getString("Signature"));
                            entity.setAvatar(jsonObject2.getString("Avatar"));
                            entity.setUaiId(jsonObject2.getString("ZalrilinID"));
                            entity.setConstellation(jsonObject2.getString("Constellation"));
                            entity.setFollow(jsonObject2.getInt("IsFollow"));
                            entity.setWeiboAvatar(jsonObject2.getString("WeiboAvatar"));
                            entity.setWeiboNickName(jsonObject2.getString("WeiboNickName"));
                            members.add(entity);
                        }
                    }
                    else if(rankType == 2){
                        selectSpecials = new ArrayList<>(length);
                        for(int i = 0;i < length;i ++){
                            JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                            SelectSpecial special = new SelectSpecial();
                            special.setId(jsonObject2.getLong("ID"));
                            special.setTitle(jsonObject2.getString("Title"));
                            special.setDescription(jsonObject2.getString("Description"));
                            special.setMark(jsonObject2.getInt("Mark"));
                            // Price is read as a double and narrowed to float, so a value such as
                            // 9.99 is kept as the nearest float.
                            special.setPrice((float)jsonObject2.getDouble("Price"));
                            // An Isfree of 0 marks the special as free; any other value marks it
                            // as not free.
                            special.setFree(jsonObject2.getInt("Isfree") == 0);
                            special.setDownNumber(jsonObject2.getInt("DownloadNums"));
                            special.setCreate_time(jsonObject2.getString("CreateTime"));
                            special.setPreviewUrl(jsonObject2.getString("PreviewUrl"));
                            special.setPicUrl(jsonObject2.getString("TitlePic"));
                            // A PayStatus or DownloadStatus of 1 means true; any other number
                            // means false.
                            special.setHasPay(jsonObject2.getInt("PayStatus") == 1);
                            special.setHasDownload(jsonObject2.getInt("DownloadStatus") == 1);
                            special.setVideoZipUrl(jsonObject2.getString("VideoZipUrl"));
                            special.setVideoSize(jsonObject2.getString("VideoZipSize"));
                            JSONArray jsonArray1 = jsonObject2.getJSONArray("Assistants");

                            int length1 = jsonArray1.length();
                            // A special is added to selectSpecials only inside this check, so one
                            // with an empty Assistants array is not in the result. For example,
                            // three entries where the second has no assistants give a list of two.
                            if(length1 != 0){
                                ArrayList<MemberEntity> memberEntities = new ArrayList<>(length1);
                                for(int i2 = 0;i2 < length1;i2 ++){
                                    JSONObject jsonObject1 = jsonArray1.getJSONObject(i2);
                                    MemberEntity entity = new MemberEntity();
                                    entity.setId(jsonObject1.getLong("UserID"));
                                    entity.setUaiId(jsonObject1.getString("ZalrilinID"));
                                    entity.setNickName(jsonObject1.getString("NickName"));
                                    entity.setAvatar(jsonObject1.getString("Avatar"));
                                    entity.setWeiboAvatar(jsonObject1.getString("WeiboAvatar"));
                                    entity.setWeiboNickName(jsonObject1.getString("WeiboNickName"));
                                    memberEntities.add(entity);
                                }
                                special.setAssistants(memberEntities);
                                selectSpecials.add(special);
                            }
                        }
                    }
                }
            }
        }catch (Exception e){
            // A missing key or a wrong type throws and is only printed; entries added before the
            // failure stay in the list.
            e.printStackTrace();
        }
    }

    public ArrayList<MemberEntity> getMembers() {
        return members;
    }

    public ArrayList<SelectSpecial> getSelectSpecials() {
        return selectSpecials;
    }

    public int getRankType() {
        return rankType;
    }
}
