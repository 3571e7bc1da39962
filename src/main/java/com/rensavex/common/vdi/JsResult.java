/*
 * Chainable reply object that serialises to {"code":..,"msg":..,"data":..}, where the data part
 * comes from any JsData implementation's own toJson. Each setter returns this, so a reply is built
 * in one expression, as JsCallHelper.result does.
 */
package com.rensavex.common.vdi;

import org.json.JSONException;
import org.json.JSONObject;

public class JsResult<T extends JsResult.JsData> {

    public int code;
    public String msg;
    public T data;

    public JsResult() {
    }

    public int getCode() {
        return code;
    }

    public JsResult<T> setCode(int code) {
        this.code = code;
        return this;
    }

    public String getMsg() {
        return msg;
    }

    public JsResult<T> setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public T getData() {
        return data;
    }

    public JsResult<T> setData(T data) {
        this.data = data;
        return this;
    }

    /**
     * A null data or msg leaves its key out. The method returns null only when a JSONException is
     * caught.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
            jsonObject.put("msg", msg);
            if (data != null) {
                jsonObject.put("data", data.toJson());
            }
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String toString() {
        return toJson();
    }

    public interface JsData {
        public JSONObject toJson();
    }
}
