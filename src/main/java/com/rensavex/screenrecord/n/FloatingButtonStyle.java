package com.rensavex.screenrecord.n;

import com.rensavex.common.base.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Look of the floating tip window, from startRecord's floatingButtonStyle JSON. Sizes are in dp,
 * textSize in sp, tipDuration in ms.
 */
public class FloatingButtonStyle {
    public float textSize = 14;
    public String textColor = "#FFFFFF";
    public int iconSize = 20;
    public int buttonSize = 40;
    public int buttonPadding = 8;
    public long tipDuration = 3000L;

    /**
     * Null for an empty or malformed text; missing keys keep their defaults.
     */
    public static FloatingButtonStyle parse(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(json);
            FloatingButtonStyle style = new FloatingButtonStyle();
            style.textSize = (float) obj.optDouble("textSize", style.textSize);
            style.textColor = obj.optString("textColor", style.textColor);
            style.iconSize = obj.optInt("iconSize", style.iconSize);
            style.buttonSize = obj.optInt("buttonSize", style.buttonSize);
            style.buttonPadding = obj.optInt("buttonPadding", style.buttonPadding);
            style.tipDuration = obj.optLong("tipDuration", style.tipDuration);
            return style;
        } catch (JSONException e) {
            Logger.e("FloatingButtonStyle", "parse failed:" + e);
            return null;
        }
    }
}
