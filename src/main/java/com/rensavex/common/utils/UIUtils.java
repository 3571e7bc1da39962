/*
 * Hides or shows the status bar of a window: on Android 11 (API 30) and later through the window's
 * WindowInsetsController, and on older versions by setting or clearing FLAG_FULLSCREEN.
 */
package com.rensavex.common.utils;

import android.os.Build;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

public class UIUtils {
    public static void fullscreen(Window window, boolean fullscreen) {
        // The version check keeps older devices from calling getInsetsController, which their
        // framework lacks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController controller = window.getInsetsController();
            if (fullscreen) {
                controller.hide(WindowInsets.Type.statusBars());
            } else {
                controller.show(WindowInsets.Type.statusBars());
            }
        } else {
            if (fullscreen) {
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }
}
