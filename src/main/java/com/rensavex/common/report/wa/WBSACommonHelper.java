package com.rensavex.common.report.wa;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.rensavex.common.base.Logger;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers that supply device and app details for analytics, with some results cached in
 * static fields. The app version and the display metrics are each computed once and reused for the
 * rest of the process. The argument-length helpers measure an event's size by the total length of
 * its arguments' string forms.
 */
public class WBSACommonHelper {
    // cached app version name
    public static String appVersion = "";

    /**
     * Returns true when the total exceeds 61440 characters (60 × 1024); for example 61440 gives
     * false and 61441 gives true.
     */
    public static boolean checkArgumentsLength(Object... arguments) {
        int size = getArgumentsLength(arguments);
        return size > 60 * 1024;
    }

    public static int getArgumentsLength(Object... arguments) {
        int size = 0;
        // Null arrays and null elements count as zero length.
        if (arguments != null) {
            for (Object p : arguments) {
                if (p != null) {
                    size += p.toString().length();
                }
            }
        }
        return size;
    }

    public static String getCurAppVersion(Context context) {
        // The version is looked up only while the cache is empty.
        if (!TextUtils.isEmpty(appVersion)) {
            return appVersion;
        }
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            if (appVersion == null) {
                // A null versionName leaves the cache null, so the next call looks it up again.
                return "";
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();

            Logger.e("WBSACommonHelper", "getCurAppVersion exception:" + throwable.getMessage());
        }
        return appVersion;
    }

    public static String getCurrentLanguage(Context context) {
        // Gives language and country joined by an underscore, for example "en_US"; with no country
        // it ends in "_", as in "en_".
        Locale locale = context.getResources().getConfiguration().locale;

        return locale.getLanguage() + "_" + locale.getCountry();
    }

    public static DisplayMetrics displayMetrics;

    public static DisplayMetrics getDisplayMetrics(Context context) {
        // Measured once; later calls return the cached object and ignore their context, so
        // rotation or display changes are not seen.
        if (displayMetrics == null) {
            displayMetrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(displayMetrics);

        }

        return displayMetrics;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getCurrentTimeZone() {
        try {
            TimeZone tz = TimeZone.getDefault();
            // Uses the short, non-daylight name, for example "GMT+08:00"; an exception returns
            // null.
            return tz.getDisplayName(false, TimeZone.SHORT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
