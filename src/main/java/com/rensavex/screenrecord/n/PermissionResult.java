/*
 * Holds the two permission flags as strings and writes them into a JSONObject under the keys
 * floatPermission and usageStatsPermission for the JsResult payload.
 */
package com.rensavex.screenrecord.n;

import com.rensavex.common.vdi.JsResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * checkPermission's answer: "1" granted, "0" not, for each permission.
 */
public class PermissionResult implements JsResult.JsData {
    public final String floatPermission;
    public final String usageStatsPermission;

    public PermissionResult(String floatPermission, String usageStatsPermission) {
        this.floatPermission = floatPermission;
        this.usageStatsPermission = usageStatsPermission;
    }

    @Override
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        // put only throws for a null key or a non-finite number, so these literal keys never reach
        // the catch; a null field value removes its key instead.
        try {
            obj.put("floatPermission", floatPermission);
            obj.put("usageStatsPermission", usageStatsPermission);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
