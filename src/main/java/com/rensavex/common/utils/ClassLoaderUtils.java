package com.rensavex.common.utils;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

public class ClassLoaderUtils {
    /**
     * On API 28 and 29, sets the activity's class loader on the bundles nested
     * in the saved lifecycle state so that their values can be read.
     */
    public static void fixClassLoader(Activity activity, Bundle savedInstanceState) {
        // Applies only when there is saved state on API 28 or 29. The key must match the androidx
        // saved-state registry string exactly.
        if (savedInstanceState != null
                && (Build.VERSION.SDK_INT == Build.VERSION_CODES.P
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.Q)) {
            try {
                ClassLoader hostClassLoader = activity.getClass().getClassLoader();
                Bundle lifecycleState = savedInstanceState.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key");
                if (lifecycleState != null) {
                    // Only bundles directly under the registry bundle get the loader; deeper
                    // bundles are left as they are.
                    for (String key : lifecycleState.keySet()) {
                        Object object = lifecycleState.get(key);
                        if (object instanceof Bundle) {
                            ((Bundle) object).setClassLoader(hostClassLoader);
                        }
                    }
                }
            } catch (Exception e) {
                // Failures are logged and ignored, so activity restore still continues.
                e.printStackTrace();
            }
        }
    }
}
