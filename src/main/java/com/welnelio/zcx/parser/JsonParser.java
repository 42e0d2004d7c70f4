package com.welnelio.zcx.parser;

import com.welnelio.zcx.pojo.Result;
import com.welnelio.zcx.utils.DateUtil;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：Json解析器
 */
public class JsonParser {
    /**
     * 解析 API 返回通用 JSON 字符串
     * <p/>
     * 通用JSON：
     * <p/>
     * { "result":"3000", "description":"参数错误" }
     *
     * @param jsonString JSON字符串
     * @return 解析返回的Result对象
     * @throws JSONException JSON异常
     */
    public static Result parseApiResult(String jsonString) throws JSONException {
        Result result = new Result();
        // Null or "" input gives a Result whose fields were never set.
        if (jsonString == null || jsonString.equals("")) {
            return result;
        }

        // Malformed text throws JSONException to the caller.
        JSONObject jsonObject = new JSONObject(jsonString);
        if (jsonObject != null) {
            // optString returns "" for missing keys. XmlParser instead stores null for blank
            // values, so callers see different results depending on the output type.
            result.setResult(jsonObject.optString("result"));
            result.setDescription(jsonObject.optString("description"));
            result.setSpid(jsonObject.optString("spid"));
        }
        return result;
    }

    /**
     * 解析 API 返回服务器时间 JSON 字符串
     * <p/>
     * <p/>
     * { "item":{ "dateTime"："2012-6-30 14:30:21" } }
     *
     * @param jsonString JSON字符串
     * @return 解析的时间 Date
     * @throws ParseException 格式化时间异常
     * @throws JSONException 解析JSON异常
     */
    public static Date parseServerDate(String jsonString) throws ParseException, JSONException {
        java.util.Date serverDate = new Date();

        // Empty input falls back to the device's current time. The caller cannot tell this apart
        // from a real server time.
        if (jsonString == null || jsonString.equals("")) {
            return serverDate;
        }

        JSONObject rootJsonObj = new JSONObject(jsonString);
        if (rootJsonObj != null) {
            JSONObject itemJson = rootJsonObj.optJSONObject("item");
            if (itemJson != null) {
                // A missing "dateTime" key gives "", which is passed on to DateUtil.stringToDate.
                String dateTiemString = itemJson.optString("dateTime");
                serverDate = DateUtil.stringToDate(dateTiemString);
            }
        }
        return serverDate;
    }
}
