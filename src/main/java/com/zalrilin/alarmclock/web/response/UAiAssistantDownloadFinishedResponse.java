/*
 * Parses a reply whose result is a single boolean, read through isResult. The raw text goes to the
 * super constructor, and the flag stays false if the status check fails or parsing throws.
 */
package com.zalrilin.alarmclock.web.response;

import com.zalrilin.alarmclock.web.base.UAiBaseResponse;

import org.json.JSONObject;

public class UAiAssistantDownloadFinishedResponse extends UAiBaseResponse {

    private boolean result;

    public UAiAssistantDownloadFinishedResponse(String result) {
        super(result);
    }

    @Override
    public void doResponse(String result) {
        try{
            if(checkStatus(result)){
                result = result.replaceAll("[\\t\\n\\r]", "");
                JSONObject jsonObject = new JSONObject(result);
                this.result = jsonObject.getBoolean("result");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public boolean isResult(){
        return result;
    }
}
