/*
 * Checks and opens other apps or URIs. createLaunchIntent and createViewIntent build intents
 * flagged NEW_TASK. The check methods test whether an activity resolves them, and the open methods
 * send them through startActivitySafely, which turns failures into a false result.
 */
package com.rensavex.common.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.rensavex.common.base.Logger;

public class AppJumpUtils {

    /**
     * Returns false for a null package or context, or when no launch intent exists. Otherwise it
     * returns true only if some activity resolves the intent.
     */
    public static boolean checkByPackageName(Context context, String packageName, String launchActivityName){
        if (packageName == null || context == null)
            return false;

        Intent intent = createLaunchIntent(context, packageName, launchActivityName);
        if (intent == null) {
            return false;
        }

        if (intent.resolveActivity(context.getPackageManager()) != null) {
            return true;
        }
        return false;
    }

    /**
     * Unlike checkByPackageName, neither context nor jumpTo is checked before use.
     */
    public static boolean checkByPath(Context context, String jumpTo) {
        return createViewIntent(jumpTo).resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * Returns null when no launch activity is given and the package has no launch intent. Both
     * forms carry NEW_TASK, so a non-activity context can start them.
     */
    public static Intent createLaunchIntent(Context context, String packageName, String launchActivityName) {
        Intent intent = null;

        // The explicit component form does not check that the package exists. That only shows up
        // when the intent is resolved or started.
        if (!TextUtils.isEmpty(launchActivityName)) {
            intent = new Intent();
            intent.setComponent(new ComponentName(packageName, launchActivityName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            // no launch activity given, use the package's launch intent
            intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }

        return intent;
    }

    public static Intent createViewIntent(String jumpTo) {
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(jumpTo));

        return intent;
    }

    /**
     * Any exception, such as ActivityNotFoundException when nothing handles the intent, is logged
     * and returned as false.
     */
    public static boolean startActivitySafely(Context context, Intent intent) {
        Logger.d("AppJumpUtils","startActivity");
        try {
            context.startActivity(intent);
            Logger.d("AppJumpUtils","startActivity done,return true");
            return true;
        } catch (Exception e) {
            Logger.w("AppJumpUtils","open by intent exception:" + e.toString());
        }
        return false;
    }

    /**
     * Has the same preconditions as checkByPackageName but skips resolution and reports only
     * whether the start succeeded.
     */
    public static boolean openByPackageName(Context context, String packageName, String launchActivityName){
        if(packageName == null || context == null){
            return false;
        }
        Intent intent = createLaunchIntent(context, packageName, launchActivityName);
        if (intent == null) {
            return false;
        }
        return startActivitySafely(context, intent);
    }

    public static boolean openByPath(Context context,String jumpTo){
        Logger.d("AppJumpUtils","openByPath\uff1a"+jumpTo);
        // This outer try also covers building the view intent, which startActivitySafely does not
        // guard.
        try {
            return startActivitySafely(context,createViewIntent(jumpTo));
        } catch (Exception e) {
            Logger.w("AppJumpUtils","open by path exception:" + e);
        }

        return false;
    }
}
