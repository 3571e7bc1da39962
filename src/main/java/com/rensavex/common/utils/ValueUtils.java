/*
 * Static helpers for Android screen measurement, dp conversion, hiding the keyboard, timestamp
 * formatting, null and empty checks, and copying a JSONObject into a Map or a Bundle.
 * getScreenSize uses the measured content view of an Activity when that view looks trustworthy.
 * Otherwise it falls back to the physical display size minus the system bar heights read from the
 * platform's own resources. The methods share no state and can be called in any order.
 */
package com.rensavex.common.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.rensavex.Size;
import com.rensavex.common.base.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ValueUtils {
    /**
     * Returns the usable width and height in pixels, reduced by dx and dy. Width is always the
     * real display width minus dx. Height is the content view height minus dy when the fast path
     * below applies. Otherwise it is the real height minus the navigation bar, the status bar and
     * dy. Example of the fallback: real 1080x2400, status bar 80, navigation bar 120, dx 0, dy 100
     * gives 1080x2100.
     */
    public static Size getScreenSize(Context context, int dx, int dy) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point realSize = new Point();
        // getRealSize includes the area under system decorations, which is why bar heights are
        // subtracted later in the fallback path.
        display.getRealSize(realSize);
        Logger.d("ValueUtils", "realSize:" + realSize);
        Point size = new Point();
        display.getSize(size);
        Logger.d("ValueUtils", "size:" + size);

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            Window window = activity.getWindow();
            // The content view reports height 0 until its first layout pass, for example when this
            // is called from onCreate, so that case drops to the fallback path.
            int contentHeight = window.findViewById(Window.ID_ANDROID_CONTENT).getHeight();
            if (contentHeight > 0) {
                int decorViewHeight = window.getDecorView().getHeight();
                // Decor height minus content height is the space taken by bars. It must be under
                // one fifth of the decor height. Example: decor 2400 and content 2200 leave 200,
                // which is under 480, so the content height is used. With content 1800 the gap is
                // 600 and the fallback is used instead.
                if (decorViewHeight - contentHeight < decorViewHeight / 5) {
                    // These two flag checks only log; neither changes the size that is returned.
                    if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) == WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) {
                        Logger.d("ValueUtils", "is translucentStatus");
                    }
                    if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
                        Logger.d("ValueUtils", "is fullScreen");
                    }
                    Logger.d("ValueUtils", "get screen size by content view:" + decorViewHeight);
                    // Width still comes from the real display, not from the content view's width.
                    int _w = realSize.x - dx;
                    int _h = contentHeight - dy;
                    return new Size(_w, _h);
                }
            }
        }
        int naviH = 0; // 导航栏高度
        int statusBarH = 0; //状态栏高度
        try {
            //获取navigation bar 高度
            final int showNavId = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
            if (showNavId != 0 && context.getResources().getBoolean(showNavId)) {
                final int naviId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
                // Any lookup failure is caught below and leaves naviH at 0, so the fallback height
                // is then larger by the missing bar.
                naviH = context.getResources().getDimensionPixelSize(naviId);
            }
        } catch (Exception e) {
            Logger.w("ValueUtils", "getNaviHeight:" + e);
        }
        try {
            //获取status_bar_height高度
            final int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            statusBarH = context.getResources().getDimensionPixelSize(id);
        } catch (Exception e2) {
            Logger.w("ValueUtils", "getStatusBarHeight:" + e2);
        }
        int _width = realSize.x - dx;
        int _height = realSize.y - naviH - dy - statusBarH;
        Logger.d("ValueUtils", "screenSize：" + realSize.x + "," + realSize.y);
        Logger.d("ValueUtils", "statusBar height:" + statusBarH);
        Logger.d("ValueUtils", "naviBar height:" + naviH);

        return new Size(_width, _height);
    }

    /**
     * Scales by the display density and returns an unrounded float; at density 3.0, 10 dp gives
     * 30.0.
     */
    public static float dp2px(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static void closeInputMethod(View editTV) {
        //隐藏键盘
        InputMethodManager inputManager = (InputMethodManager) editTV.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from the given view, so the view must belong to the window whose
        // keyboard should close.
        inputManager.hideSoftInputFromWindow(editTV.getWindowToken(), 0);
    }

    /**
     * Treats ts as epoch milliseconds and formats it as yyyy-MM-dd HH:mm:ss in the device's
     * default time zone. Non-numeric input such as "abc" is returned unchanged. A null ts also
     * makes parseLong throw NumberFormatException, so null is returned.
     */
    public static String getTimeStamp(String ts) {
        try {
            long timestamp = Long.parseLong(ts);
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .format(timestamp);
        } catch (NumberFormatException e) {
            return ts;
        }
    }

    public static boolean isEmpty(String string) {
        // Whitespace counts as content here; " " is not empty, unlike in isBlank.
        return string == null || string.equals("");
    }

    public static boolean isNotEmpty(String string) {
        return !isEmpty(string);
    }

    public static boolean isBlank(String string) {
        // trim strips characters up to U+0020, so "  \t" counts as blank.
        return string == null || string.trim().equals("");
    }

    public static boolean isNull(Object object) {
        return object == null;
    }

    public static boolean isEmpty(Collection collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map map) {
        return map == null || map.isEmpty();
    }

    /**
     * Shallow copy: nested JSONObject and JSONArray values are stored as they are. Null input
     * yields null, not an empty map.
     */
    public static Map toMap(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        Map map = new HashMap(json.length());
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String next = keys.next();
            // get cannot fail on a missing key here, because every key comes from the object's own
            // iterator.
            map.put(next, json.get(next));
        }
        return map;
    }

    /**
     * Recursive: nested objects become nested Bundles. Unlike toMap, this method needs a non-null
     * object, because keys() is called on it directly.
     */
    public static Bundle jsonObjectToBundle(JSONObject jsonObject){
        Bundle bundle = new Bundle();
        Iterator<String> iter = jsonObject.keys();
        while(iter.hasNext()){            //遍历jsonObject数据，添加到Bundle对象
            String key = iter.next();
            Object value = jsonObject.opt(key);
            // opt returns null only for a missing key. JSONObject.NULL and any type with no branch
            // below match nothing and are skipped without a log entry.
            if(value == null) continue;
            if(value instanceof JSONObject){
                Bundle subBundle = jsonObjectToBundle((JSONObject) value);
                bundle.putBundle(key, subBundle);
            } else if(value instanceof String){
                bundle.putString(key, (String)value);
            } else if(value instanceof Boolean){
                bundle.putBoolean(key, (Boolean)value);
            } else if(value instanceof Integer){
                bundle.putInt(key, (Integer)value);
            } else if(value instanceof Long){
                bundle.putLong(key, (Long)value);
            } else if(value instanceof Double){
                bundle.putDouble(key, (Double)value);
            } else if(value instanceof JSONArray){
                JSONArray arr = (JSONArray)value;
                // 有可能是复杂的JSONArray 与 JSONObject混嵌的 例如[{"a":[...]}]
                // 这里只是简单的处理
                ArrayList<String> list = new ArrayList<>();
                // Each element is stored through toString, so nested objects become JSON text and
                // numbers become decimal strings; null elements are left out.
                for(int i=0; i<arr.length(); ++i){
                    Object obj = arr.opt(i);
                    if(obj!=null) list.add(obj.toString());
                }
                bundle.putStringArrayList(key, list);
                // This warning is logged for every array value, whatever its elements are.
                Logger.w("ValueUtils", "jsonObjectToBundle does not support complex JSONArray");
            }
        }
        return bundle;
    }

}
