/*
 * Base class for parsed server replies. The String constructor runs the subclass's doResponse
 * through parseCommonValue, so any exception only sets isParseError. Inside doResponse,
 * checkStatus fills the shared status, message and unread-count fields. doResponse runs during
 * super-construction, so a subclass field that has an initializer is reset by that initializer
 * after doResponse has assigned it.
 */
package com.zalrilin.alarmclock.web.base;

import com.zalrilin.alarmclock.util.Logging;
import com.zalrilin.alarmclock.util.StringUtil;
import com.zalrilin.alarmclock.web.core.BaseResponse;

import org.json.JSONObject;

/**
 * 
 * 文件名：UAiBaseResponse.java 类说明：服务器返回访问结果的基类，其他页面结果类需继承此类才有status和statusMessage
 */
public abstract class UAiBaseResponse extends BaseResponse {

  protected String TAG = getClass().getSimpleName();

  protected int status;

  protected String statusMessage;

  protected String responseJson;

  protected String listJson;

  /**
   * Unread counts per kind, with the total at index 3. Only a successful checkStatus fills them;
   * otherwise they stay at zero.
   */
  protected int[] not_read_messages = new int[4];

  public UAiBaseResponse() {

  }

  public UAiBaseResponse(String response) {
    parseCommonValue(response);
  }

  protected void parseCommonValue(String response) {
    try {
      doResponse(response);

    } catch (Exception e) {
      this.isParseError = true;
      Logging.debug(e.getMessage());
    }
  }

  public abstract void doResponse(String response);


  /**
   * Returns true only when the body is JSON with status 200 and a notReadNums object. Tabs and
   * line breaks are removed first, including the newline the handler appends after each line. A
   * missing status, des or notReadNums key throws, is caught here, and yields false, though status
   * and statusMessage may already have been set.
   */
  protected boolean checkStatus(String response) {
    Logging.info(TAG, "wxn----response = " + response);
    boolean code = false;
    try {
      if (!StringUtil.isBlank(response)) {
        response=response.replaceAll("[\\t\\n\\r]", "");
        JSONObject rsp_json = new JSONObject(response);
        this.status = rsp_json.getInt("status");
        this.statusMessage = rsp_json.getString("des");
        if (this.status != 200) {

          Logging.info(TAG, "response status : " + rsp_json.getString("des"));
        } else {
          // 解析未读消息
          JSONObject object = rsp_json.getJSONObject("notReadNums");
          parseNotReadMessages(object);
          code = true;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return code;
  }

  /**
   * Absent keys count as 0. Index 3 is the sum of the other three, so counts 2, 1 and 0 give 3.
   */
  private void parseNotReadMessages(JSONObject jsonObject) {
    if (jsonObject != null) {
      not_read_messages[0] = jsonObject.optInt("MessageNums", 0);
      not_read_messages[1] = jsonObject.optInt("ReviewMessageNums", 0);
      not_read_messages[2] = jsonObject.optInt("SystemMessageNums", 0);
      not_read_messages[3] =
          not_read_messages[0] + not_read_messages[1] + not_read_messages[2];
    }

  }

  public int[] getNot_read_messages() {
    return not_read_messages;
  }

  public int getStatus() {
    return status;
  }

  public String getStatusMessage() {
    return statusMessage;
  }

  public String getResponseJson() {
    return responseJson;
  }

  public String getListJson() {
    return listJson;
  }

}
