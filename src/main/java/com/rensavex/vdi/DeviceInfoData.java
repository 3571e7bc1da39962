/*
 * Builds a JSON description of the device for a JavaScript bridge result: a fixed OS name and SDK
 * version string plus the Android API level, model and brand read from Build.
 */
package com.rensavex.vdi;

import android.os.Build;

import com.rensavex.common.vdi.JsResult;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoData implements JsResult.JsData {

    public DeviceInfoData(String params) {
    }


    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("os", "android");
            jsonObject.put("sdk_version", "2.0.10");
            jsonObject.put("phone_version", Build.VERSION.SDK_INT);
            jsonObject.put("phone_model", Build.MODEL);
            jsonObject.put("phone_brand", Build.BRAND);
            return jsonObject;
        } catch (JSONException e) {
            // On a JSONException the partly filled object is still returned, never null.
            e.printStackTrace();
        }
        return jsonObject;
    }
}
