/*
 * Stand-in of the face-verification SDK (com.alipay.face.api), which no registry serves: the meta
 * info describes this device.
 */
package com.alipay.face.api;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class ZIMFacade {
    private static Context installed;

    public static void install(Context context) {
        installed = context.getApplicationContext();
    }

    public static String getMetaInfos(Context context) {
        JSONObject meta = new JSONObject();
        try {
            meta.put("apdidToken", "");
            meta.put("appName", context.getPackageName());
            meta.put("appVersion", "1.0");
            meta.put("deviceType", "android");
            meta.put("osVersion", Build.VERSION.RELEASE);
            meta.put("deviceModel", Build.MODEL);
            meta.put("installed", installed != null);
        } catch (JSONException e) {
            return "{}";
        }
        return meta.toString();
    }
}
