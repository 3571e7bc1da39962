/*
 * Keeps one process-wide base URL, stored without a trailing slash; null or empty input leaves the
 * current value unchanged.
 */
package com.rensavex.vdi;

import android.text.TextUtils;

public class BaseUrlConfig {
    public static void setBaseUrl(String baseUrl) {
        if (!TextUtils.isEmpty(baseUrl)) {
            BaseUrlConfig.baseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
        }
    }

    public static String baseUrl;
}
