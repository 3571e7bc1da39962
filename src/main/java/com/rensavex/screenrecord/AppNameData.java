/*
 * Wraps an application label so it can be returned to JavaScript as a JsData result; toJson yields
 * an object with a single appName key, or null if building the JSON fails.
 */
package com.rensavex.screenrecord;

import com.rensavex.common.vdi.JsResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取APP名称返回结构
 *
 */
public class AppNameData implements JsResult.JsData {
    public final String appName;

    public AppNameData(ResultHolder result, String appName) {
        this.appName = appName;
    }

    @Override
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("appName", appName);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return obj;
    }
}
