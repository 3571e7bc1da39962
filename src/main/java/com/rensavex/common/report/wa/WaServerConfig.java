package com.rensavex.common.report.wa;

/**
 * The analytics server's address, given by the page's setConfig (waUrl). While it is empty,
 * events are held.
 */
public class WaServerConfig {
    public static volatile String waUrl = "";

    public static void setWaBaseUrl(String url) {
        waUrl = url == null ? "" : url;
    }

    public static String getWaUrl() {
        return waUrl;
    }
}
