/*
 * Holds the methods that page JavaScript can call through @JavascriptInterface. Most of them parse
 * their argument with JsCallHelper.getArg, call into the host cast to JsCallImpl, and answer
 * through the CompletionHandler. A JSONException from parsing becomes a jsonErr reply, so the
 * callback is still completed. startDownload checks that urls and fileNames are non-empty and of
 * equal length. It then strips them out, renames daId and loginToken, and passes the remaining
 * fields on as a parameter map. closeWindow is the one JavaScript method here that takes no
 * callback; testSync has none either, because it returns its result directly.
 */
package com.rensavex.vdi;

import android.graphics.Point;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.rensavex.common.base.Logger;
import com.rensavex.common.dsbridge.CompletionHandler;
import com.rensavex.common.vdi.JsCallHelper;
import com.rensavex.common.vdi.VdiControl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Javascript调用Native API
 */
public class JsCallNativeApi {
    /**
     * Every call site casts this to JsCallImpl, so any other VdiHost fails with a
     * ClassCastException.
     */
    public VdiHost host;

    public JsCallNativeApi(VdiHost host, WebViewHolder webViewHolder) {
        this.host = host;
    }

    /**
     * js同步API，用于测试JS调用Native同步API
     */
    @JavascriptInterface
    public String testSync(Object args) {
        return "testSync result:" + args;
    }

    /**
     * 异步JS API，用于测试JS调用Native异步API
     *
     * @param args     js传过来的参数
     * @param callback 异步回调，回调给JavaScript的参数，为JSON字符串
     */
    @JavascriptInterface
    public void testAsync(Object args, CompletionHandler<String> callback) {
        String result = "[testAsync result]:" + args;
        callback.complete(result);
    }

    /**
     * 异步JS API，用于获取Native的版本信息
     * 返回结果DeviceInfoData
     *
     * @param args     无参数
     * @param callback 异步回调，回调给JavaScript的参数，为JSON字符串
     */
    @JavascriptInterface
    public void getVersionInfo(Object args, CompletionHandler<String> callback) {
        Logger.d("JsCallNativeApi", "getVersionInfo:" + args);
        // The reported version is a fixed string and is not read from the package.
        DeviceInfoData deviceInfo = new DeviceInfoData("2.0.10");
        String result = JsCallHelper.success(deviceInfo);
        callback.complete(result);
    }

    /**
     * 设置VDI配置参数
     * 返回结果无
     *
     * @param args     JSON格式：
     *                 {
     *                 "daId":"xxx",
     *                 "appId":"xxx",
     *                 "siteDsp":"xxx",
     *                 "site":"xxx",
     *                 "baseUrl":"xxx",
     *                 "consentMsg":"xxx",
     *                 "waUrl":"xxx",
     *                 "exitWindowWord":"xxx",
     *                 }
     * @param callback 异步返回值，参数为JSON
     */
    @JavascriptInterface
    public void setConfig(Object args, CompletionHandler<String> callback) {
        Logger.d("JsCallNativeApi", "setConfig:" + args);
        try {
            JSONObject json = JsCallHelper.getArg(args);
            // from() needs "daId" and "site", so a missing one ends in the jsonErr reply below and
            // setConfig is never called.
            VdiEnvConfig vdiEnvConfig = VdiEnvConfig.from(json);
            ((JsCallImpl) host).setConfig(vdiEnvConfig);
            callback.complete(JsCallHelper.success());
        } catch (JSONException e) {
            e.printStackTrace();
            String result = JsCallHelper.jsonErr(e);
            callback.complete(result);
        }
    }

    /**
     * 设置VDI鉴权参数
     * 返回结果无
     *
     * @param args     JSON格式：{"daId":"xxx","loginToken":"xxx"}
     * @param callback 异步返回值，参数为JSON
     */
    @JavascriptInterface
    public void setLoginToken(Object args, CompletionHandler<String> callback) {
        Logger.d("JsCallNativeApi", "setLoginToken:" + args);
        try {
            JSONObject json = JsCallHelper.getArg(args);
            // Both keys are required, and getString throws when either one is missing.
            String loginToken = json.getString("loginToken");
            String daId = json.getString("daId");
            ((JsCallImpl) host).setLoginToken(daId, loginToken);
            callback.complete(JsCallHelper.success());
        } catch (JSONException e) {
            e.printStackTrace();
            String result = JsCallHelper.jsonErr(e);
            callback.complete(result);
        }
    }

    /**
     * 文件下载功能
     * 接口入参配置：
     * daId=必填
     * urls=要下载的文件的url列表
     * fileNames=要下载的文件名列表，数量须与urls相同
     * 其余字段作为附加参数传递，daId和loginToken加上前缀"download-"
     *
     * @param args     JSON格式：
     *                 {
     *                 "daId":"file uuid",
     *                 "urls":["url1","url2"],
     *                 "fileNames":["filename1","filename2"],
     *                 "loginToken": "xxx"
     *                 }
     * @param callback 异步返回值，参数为JSON
     */
    @JavascriptInterface
    public void startDownload(Object args, CompletionHandler<String> callback) {
        Logger.d("JsCallNativeApi", "startDownload:" + args);
        try {
            JSONObject json = JsCallHelper.getArg(args);
            String daId = json.getString("daId");
            // A missing or non-array "urls" or "fileNames" key throws here and gives a jsonErr
            // reply.
            String[] urls = getStringArray(json, "urls");
            String[] fileNames = getStringArray(json, "fileNames");
            int length = urls.length;
            String result;
            // Example: two urls with one file name, or an empty urls array, reply -61303 and start
            // no download.
            if (length == 0 || length != fileNames.length) {
                result = JsCallHelper.result(-61303, "参数错误", null).toJson();
            } else {
                // toParamMap changes json itself, so it runs only after daId, urls and fileNames
                // have been read.
                Map map = toParamMap(json);
                ((JsCallImpl) host).startDownload(urls, daId, fileNames, map);
                result = JsCallHelper.success();
            }
            callback.complete(result);
        } catch (JSONException e) {
            e.printStackTrace();
            String result = JsCallHelper.jsonErr(e);
            callback.complete(result);
        }
    }

    public final String[] getStringArray(JSONObject json, String key) throws JSONException {
        JSONArray jsonArray = json.getJSONArray(key);
        int size = jsonArray.length();
        // An empty JSON array gives a zero-length array, which startDownload rejects.
        if (size <= 0) return new String[0];
        String[] urlArray = new String[size];
        for (int i = 0; i < size; ++i) {
            urlArray[i] = jsonArray.getString(i);
        }
        return urlArray;
    }

    /**
     * Example: {"daId":"a","urls":[…],"fileNames":[…],"loginToken":"t","ext":{"k":1}} becomes
     * {"download-daId":"a","download-loginToken":"t","ext":"{\"k\":1}"}, and other scalar fields
     * are copied as they are.
     */
    public final Map toParamMap(JSONObject json) throws JSONException {
        HashMap<String, Object> params = new HashMap<>();
        json.remove("urls");
        json.remove("url");
        json.remove("fileName");
        json.remove("fileNames");
        json.put("download-daId", json.remove("daId"));
        // If loginToken is absent, remove returns null, and org.json's put with a null value
        // removes the key, so no "download-loginToken" entry appears.
        json.put("download-loginToken", json.remove("loginToken"));
        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = json.get(key);
            // Nested objects and arrays are sent as their JSON text, so every value in the map is
            // a plain type or a string.
            if (value instanceof JSONObject || value instanceof JSONArray) {
                value = value.toString();
            }
            params.put(key, value);
        }
        return params;
    }

    /**
     * 打开文件管理界面
     * 返回结果无
     *
     * @param args     JSON格式：{"daIdList":["file uuid","xxx"],"readMode":true}
     * @param callback 异步返回值，参数为JSON
     */
    @JavascriptInterface
    public void openFileManager(Object args, CompletionHandler<String> callback) {
        Logger.d("JsCallNativeApi", "openFileManager:" + args);
        try {
            JSONObject json = JsCallHelper.getArg(args);
            JSONArray jsonArray = json.optJSONArray("daIdList");
            ArrayList<String> daIds;
            // A missing or empty daIdList gives null. A list whose entries are all empty strings
            // gives an empty ArrayList instead.
            if (jsonArray != null && jsonArray.length() > 0) {
                daIds = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); ++i) {
                    String daId = jsonArray.optString(i);
                    if (TextUtils.isEmpty(daId)) continue;
                    daIds.add(daId);
                }
            } else {
                daIds = null;
            }
            // readMode is false when absent or not a boolean.
            boolean readMode = json.optBoolean("readMode", false);
            ((JsCallImpl) host).openFileManager(daIds, readMode);
            callback.complete(JsCallHelper.success());
        } catch (JSONException e) {
            e.printStackTrace();
            String result = JsCallHelper.jsonErr(e);
            callback.complete(result);
        }
    }

    /**
     * 提交文件：VDI可用时设置结果并退出VDI
     *
     * @param callback 异步返回值，参数为JSON
     */
    @JavascriptInterface
    public void commitFile(CompletionHandler<String> callback) {
        Logger.d("JsCallNativeApi", "commitFile");
        JsCallImpl jsCall = (JsCallImpl) host;
        // When VDI is not available nothing is committed, yet the caller still gets a success
        // reply.
        if (jsCall.activityCall.isVdiAvailable()) {
            // The result is set before onExitVdi and finishActivity, so it is in place when the
            // activity closes.
            jsCall.setActivityResult(0, "ok");
            jsCall.activityCall.onExitVdi(VdiControl.CloseType.success);
            jsCall.activityCall.finishActivity();
        }
        callback.complete(JsCallHelper.success());
    }

    /**
     * 获取VDI屏幕尺寸
     */
    @JavascriptInterface
    public void getVdiScreenSize(Object args, CompletionHandler<String> callback) {
        Logger.d("JsCallNativeApi", "getVdiScreenSize:" + args);
        Point screenSize = ((JsCallImpl) host).activityCall.getVdiScreenSize();
        String res = null;
        // A null size means the activity call could not measure the screen, and the reply is
        // -61401.
        if (screenSize == null) {
            res = JsCallHelper.result(-61401, "context is null", null).toJson();
        } else {
            PointJsData data = new PointJsData(screenSize);
            res = JsCallHelper.success(data);
        }
        callback.complete(res);
    }

    /**
     * 设置返回键类型，type为"close"时返回键关闭VDI
     */
    @JavascriptInterface
    public void setBackType(Object args, CompletionHandler<String> callback) {
        Logger.d("JsCallNativeApi", "setBackType:" + args);
        try {
            JSONObject json = JsCallHelper.getArg(args);
            String type = json.getString("type");
            // Any type other than "close" turns close-on-back off.
            boolean closeOnBackPressed = "close".equals(type);
            ((JsCallImpl) host).activityCall.setBackTypeClose(closeOnBackPressed);
            callback.complete(JsCallHelper.success());
        } catch (JSONException e) {
            e.printStackTrace();
            callback.complete(JsCallHelper.jsonErr(e));
        }
    }

    @JavascriptInterface
    public void closeWindow(Object args) {
        Logger.d("JsCallNativeApi", "closeWindow:" + args);
        // These defaults hold when the argument cannot be parsed or omits code or msg, so the
        // window always closes, with 0 and "用户取消" in that case.
        int code = 0;
        String msg = "用户取消";
        try {
            JSONObject json = JsCallHelper.getArg(args);
            code = json.optInt("code", 0);
            msg = json.optString("msg", "用户取消");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((JsCallImpl) host).closeWindow(code, msg);
    }
}
