/*
 * Parses the "result" array of a status-checked reply into TakeCategory objects, each holding the
 * VideoTypeID, the picture URL and the name. getCategories returns the list, which stays null when
 * the check fails, when the array is empty, or when parsing throws before the list is created.
 */
package com.zalrilin.alarmclock.web.response;

import com.zalrilin.alarmclock.pojo.TakeCategory;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UAiTakeCategoryResponse extends UAiBaseResponse {
    private ArrayList<TakeCategory> categories;

    public UAiTakeCategoryResponse(String responseJson) {
        super(responseJson);
    }

    @Override
    public void doResponse(String responseJson) {
        try {
            if (checkStatus(responseJson)) {
                //对json数据中的回车等去除。
                this.responseJson = responseJson.replaceAll("[\\t\\n\\r]", "");

                JSONObject jsonObject = new JSONObject(this.responseJson);
                JSONArray resultObject = jsonObject.getJSONArray("result");
                if(resultObject != null && resultObject.length() > 0) {
                    int size = resultObject.length();
                    categories = new ArrayList<TakeCategory>(size);
                    for(int i = 0; i < size; i++) {
                        JSONObject infoObject = resultObject.getJSONObject(i);
                        TakeCategory category = new TakeCategory();
                        // A missing key or a non-integer VideoTypeID throws and ends the loop,
                        // leaving only the categories added so far.
                        category.setId(infoObject.getInt("VideoTypeID"));
                        category.setPicUrl(infoObject.getString("VideoTypePic"));
                        category.setName(infoObject.getString("VideoTypeName"));

                        categories.add(category);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ArrayList<TakeCategory> getCategories() {
        return categories;
    }
}
