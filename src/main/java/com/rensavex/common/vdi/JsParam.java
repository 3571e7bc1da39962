/*
 * Splits the envelope of a bridge call into its ts string and its arg object. A missing ts becomes
 * an empty string through optString. A missing or non-object arg becomes an empty JSONObject, so
 * getArg never returns null.
 */
package com.rensavex.common.vdi;

import org.json.JSONObject;

// JS和APP方法传递的参数/响应数据
public class JsParam {
    public String ts;
    public JSONObject arg;

    public JsParam(JSONObject jsonObject) {
        ts = jsonObject.optString("ts");
        arg = jsonObject.optJSONObject("arg");
        if (arg == null) {
            arg = new JSONObject();
        }
    }

    public String getTs() {
        return ts;
    }

    public JSONObject getArg() {
        return arg;
    }
}
