/*
 * Wrappers over ActivityCompat and Fragment for checking and requesting runtime permissions. The
 * check methods report true only when every listed permission is granted, the Fragment variants
 * resolve the fragment's Context first, and requests go through the Activity or Fragment so
 * results arrive in that component's permission callback, where isAllGranted can test the returned
 * array.
 */
package com.rensavex.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

public class PermissionHelper {
    /**
     * Stops at the first permission not granted; with no permissions passed the loop never runs
     * and the result is true.
     */
    public static boolean checkPermission(Context context, String... perms) {
        for (String perm : perms) {
            int result = ActivityCompat.checkSelfPermission(context, perm);
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null when the fragment has no Context or perms is null, otherwise one
     * checkSelfPermission result per permission in the same order.
     */
    public static int[] getGrantResults(Fragment fragment, String[] perms) {
        Context context = fragment.getContext();
        if (context == null || perms == null) {
            return null;
        } else if (perms.length == 0){
            return new int[0];
        }
        int[] results = new int[perms.length];
        for (int i = 0; i < perms.length; i++) {
            results[i] = ActivityCompat.checkSelfPermission(context, perms[i]);
        }
        return results;
    }

    public static boolean checkPermission(Fragment fragment, String... perms) {
        Context context = fragment.getContext();
        return checkPermission(context, perms);
    }

    /**
     * An empty array returns true, because no entry fails the check.
     */
    public static boolean isAllGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermission(Activity activity, String[] perms, int requestCode) {
        ActivityCompat.requestPermissions(activity, perms, requestCode);
    }

    public static void requestPermission(Fragment fragment, String[] perms, int requestCode) {
        fragment.requestPermissions(perms, requestCode);
    }
}
