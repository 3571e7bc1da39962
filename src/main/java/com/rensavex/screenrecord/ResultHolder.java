/*
 * Holds the RecordCallback that RecordNativeApi casts to RecordControl, and provides JsonData to
 * return a ready-built JSONObject unchanged as a JsData result.
 */
package com.rensavex.screenrecord;

import com.rensavex.common.vdi.JsResult;

import org.json.JSONObject;

/**
 * 持有录制回调
 *
 */
public class ResultHolder{
    public static class JsonData implements JsResult.JsData{
        public JSONObject json;

        public JsonData(JSONObject json) {
            this.json = json;
        }

        @Override
        public JSONObject toJson() {
            return json;
        }
    }

    public RecordCallback callback;
    public ResultHolder(RecordCallback callback, PermissionResultNotifier permissionNotifier) {
        this.callback = callback;
    }
}
