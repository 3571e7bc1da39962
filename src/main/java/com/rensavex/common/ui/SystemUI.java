/*
 * Colors an activity's status bar from a small Config object. Callers build a Config with its
 * chainable setters and pass it to initStatusBar, which reads it once to set the window flags and
 * the bar color.
 */
package com.rensavex.common.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class SystemUI {
    public static void initStatusBar(Activity activity, Config config){
        final Window window = activity.getWindow();
        // setStatusBarColor only takes effect while the window draws the system bar backgrounds
        // itself, so this flag is added first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // When this is false nothing is cleared, so a light flag set earlier on the decor view
        // stays in place.
        if (config.lightStatusBar()) {
            //Use dark status bar icons for a light status bar background
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        window.setStatusBarColor(config.statusBarColor());
    }

    public static class Config{
        public boolean lightStatusBar = false;
        public int statusBarColor = Color.WHITE;
        public Config lightStatusBar(boolean light){
            this.lightStatusBar = light;
            return this;
        }

        public boolean lightStatusBar(){
            return lightStatusBar;
        }

        public int statusBarColor(){
            return statusBarColor;
        }
        public Config statusBarColor(int color){
            this.statusBarColor = color;
            return this;
        }

    }
}
