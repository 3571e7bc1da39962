/*
 * Builds the JSON strings exchanged with JavaScript in a DWebView and sends them through its
 * callHandler bridge. Pushed messages share the envelope {"arg":{...},"ts":millis}, built by the
 * arg overloads or by the five-argument callJs. Direct replies use JsResult's
 * {"code","msg","data"} shape with the fixed codes 0, -61302 and -61303. Incoming calls are
 * unwrapped through JsParam to reach their arg object.
 */
package com.rensavex.common.vdi;

import com.rensavex.common.base.Logger;
import com.rensavex.common.dsbridge.DWebView;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JS call  webView
 */
public class JsCallHelper {
    /**
     * * 回调到JS代码
     */
    public static void callJs(DWebView dWebView, String jsMethod, String json) {
        Logger.d("JsCallHelper", "callJs:" + jsMethod + ":" + json);
        // The payload goes as one argument, so the JS handler receives a single JSON string that
        // it must parse itself.
        dWebView.callHandler(jsMethod, new Object[]{json});
    }


    /**
     * Example: code 0, msg "ok" and a null daId send {"arg":{"code":0,"msg":"ok"},"ts":...}; daId
     * appears only when it is non-null.
     */
    public static void callJs(DWebView dWebView, String jsMethod, String daId, int code, String msg) {
        JSONObject printData = new JSONObject();
        JSONObject contentData = new JSONObject();
        try {
            if (daId != null) {
                contentData.put("daId", daId);
            }
            contentData.put("code", code);
            contentData.put("msg", msg);
            printData.put("arg", contentData);
            printData.put("ts", System.currentTimeMillis());
        } catch (JSONException e) {
            Logger.e("JsCallHelper", "json exception:" + e);
        }
        String msgJson = printData.toString();
        callJs(dWebView, jsMethod, msgJson);
    }

    /**
     * Throws ClassCastException if object is not a JSONObject. A missing or non-object arg yields
     * an empty object, never null.
     */
    public static JSONObject getArg(Object object) throws JSONException {
        JSONObject jsonObject = (JSONObject) object;
        JsParam param = new JsParam(jsonObject);
        return param.getArg();
    }

    /**
     * Values are flattened to strings by optString, so nested objects arrive as JSON text. Keys
     * named in filterKeys are left out; with a null or empty filterKeys every key is kept.
     */
    public static HashMap jsonObjectToMap(JSONObject jsonObj, String... filterKeys) {
        List<String> filterKeyList = Collections.emptyList();
        boolean needFilter = false;
        if (filterKeys != null && filterKeys.length > 0) {
            filterKeyList = Arrays.asList(filterKeys);
            needFilter = true;
        }
        Iterator<String> keys = jsonObj.keys();
        HashMap map = new HashMap();
        while (keys.hasNext()) {
            String fieldName = keys.next();
            if (!needFilter || !filterKeyList.contains(fieldName)) {
                map.put(fieldName, jsonObj.optString(fieldName));
            }
        }
        return map;
    }

    public static String arg(int code, String msg) {
        // Same as the four-argument form with no extra object inside arg.
        return arg(code, msg, null, null);
    }

    public static String arg(int code, String msg, String key, JSONObject obj) {
        JSONObject json = new JSONObject();
        try {
            JSONObject argObj = new JSONObject();
            argObj.put("code", code);
            argObj.put("msg", msg);
            // The extra object is added under key inside arg only when both key and obj are
            // non-null. With key "data", the result is
            // {"arg":{"code":..,"msg":..,"data":{...}},"ts":..}.
            if (key != null && obj != null) {
                argObj.put(key, obj);
            }
            json.put("arg", argObj);
            json.put("ts", System.currentTimeMillis());
        } catch (JSONException e) {
            Logger.e("JsCallHelper", "json exception:" + e);
        }
        return json.toString();
    }

    public static String arg(JSONObject jsonObject) {
        JSONObject json = new JSONObject();
        try {
            // The object is wrapped as it is; a null jsonObject leaves "arg" out of the result.
            json.put("arg", jsonObject);
            json.put("ts", System.currentTimeMillis());
        } catch (JSONException e) {
            Logger.e("JsCallHelper", "json exception:" + e);
        }
        return json.toString();
    }

    public static String arg(JsResult.JsData data) {
        JSONObject json = new JSONObject();
        try {
            // data must be non-null, because toJson is called on it directly.
            json.put("arg", data.toJson());
            json.put("ts", System.currentTimeMillis());
        } catch (JSONException e) {
            Logger.e("JsCallHelper", "json exception:" + e);
        }
        return json.toString();
    }

    public static String paramErr() {
        // Code -61303 with a fixed message is the reply for bad call parameters.
        return result(-61303, "参数错误", null).toJson();
    }

    public static String jsonErr(JSONException e) {
        // The exception message becomes msg; a null message leaves the "msg" key out.
        return result(-61302, e.getMessage(), null).toJson();
    }

    public static String success() {
        return result(0, "ok", null).toJson();
    }

    public static <T extends JsResult.JsData> String success(T data) {
        return result(0, "ok", data).toJson();
    }


    /**
     * Every reply helper above goes through here. A null data gives a reply with no "data" key.
     */
    public static <T extends JsResult.JsData> JsResult<T> result(int code, String msg, T data) {
        JsResult<T> jsResult = new JsResult<>();
        jsResult.setCode(code).setMsg(msg).setData(data);
        return jsResult;
    }
}
