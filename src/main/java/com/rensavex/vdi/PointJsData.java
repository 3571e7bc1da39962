/*
 * Wraps an android.graphics.Point as a JavaScript result payload, writing its x and y as the JSON
 * fields "width" and "height".
 */
package com.rensavex.vdi;

import android.graphics.Point;

import com.rensavex.common.vdi.JsResult;

import org.json.JSONException;
import org.json.JSONObject;

public class PointJsData implements JsResult.JsData {
    public Point point;

    public PointJsData(Point point) {
        this.point = point;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("width", point.x);
            json.put("height", point.y);
        } catch (JSONException e) {
            // On failure the partly filled object is still returned.
            e.printStackTrace();
        }
        return json;
    }
}
