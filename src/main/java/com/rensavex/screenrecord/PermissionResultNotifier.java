/*
 * Sends a permission outcome to the page by calling the JavaScript function onGetPermissionResult
 * on the held web view with one object holding code, msg and permissionName.
 */
package com.rensavex.screenrecord;

import com.rensavex.common.dsbridge.DWebView;
import com.rensavex.common.vdi.JsCallHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PermissionResultNotifier {

    public DWebView webView;

    public PermissionResultNotifier(DWebView view) {
        webView = view;
    }

    public void sendPermissionResult(int code,String msg,String permissionName) {
        JSONObject result = new JSONObject();
        try {
            result.put("code",code);
            result.put("msg",msg);
            result.put("permissionName",permissionName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //call js with single param
        JsCallHelper.callJs(webView,"onGetPermissionResult", JsCallHelper.arg(result));
    }
}
