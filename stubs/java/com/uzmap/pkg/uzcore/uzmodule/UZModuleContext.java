/* Stand-in of the APICloud runtime (com.uzmap), which no registry serves: one call's JSON argument and its way back to the page. */
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONException;
import org.json.JSONObject;

public class UZModuleContext {
    /** Receives what the module sends back; err is null for a success. */
    public interface Receiver {
        void onResult(boolean success, JSONObject ret, JSONObject err, boolean delete);
    }

    private final JSONObject args;
    private final Receiver receiver;

    public UZModuleContext(String json, Receiver receiver) throws JSONException {
        this.args = json == null || json.isEmpty() ? new JSONObject() : new JSONObject(json);
        this.receiver = receiver;
    }

    public String optString(String name) {
        return args.optString(name);
    }

    public String optString(String name, String fallback) {
        return args.has(name) ? args.optString(name) : fallback;
    }

    public boolean optBoolean(String name, boolean fallback) {
        return args.optBoolean(name, fallback);
    }

    public int optInt(String name) {
        return args.optInt(name);
    }

    public int optInt(String name, int fallback) {
        return args.optInt(name, fallback);
    }

    public JSONObject optJSONObject(String name) {
        return args.optJSONObject(name);
    }

    public void success(JSONObject ret) {
        success(ret, true);
    }

    public void success(JSONObject ret, boolean delete) {
        receiver.onResult(true, ret, null, delete);
    }

    public void error(JSONObject ret, JSONObject err, boolean delete) {
        receiver.onResult(false, ret, err, delete);
    }
}
