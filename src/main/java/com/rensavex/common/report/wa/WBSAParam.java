/*
 * Envelope for a batch of analytics events, holding app, user and device fields plus the batch
 * list. Serializing by fields, as WJson does, puts these snake_case names on the wire, while the
 * camelCase accessors only read or write the same fields. wa_version and metrics_os start from
 * Constants and have no setters here.
 */
package com.rensavex.common.report.wa;

import java.util.List;

/**
 * The parameters sent with every batch of events.
 */
public class WBSAParam {
    public String app_id;
    public String sub_app_id;
    public String wa_version = Constants.WA_VERSION;
    public String metrics_os = Constants.METRICS_OS;
    /**
     * field_y_0 and field_y_1 have no accessors in this class and are reached only as public
     * fields.
     */
    public String field_y_0;
    public String field_y_1;
    public String open_id;
    public String app_bundle_id;
    public String app_version;
    /**
     * The metrics_ fields from here on, and timezone, have setters but no getters.
     */
    public String metrics_os_version;
    public String metrics_device;
    public String metrics_carrier;
    public String metrics_resolution;
    public String metrics_density;
    public String metrics_locale;
    public String timezone;
    /**
     * The events sent together; the class has no accessor for it, so it is reached as a public
     * field.
     */
    public List<WBSAEvent> batch;

    public String getAppId() { return app_id; }
    public void setAppId(String appId) { app_id = appId; }
    public String getSubAppId() { return sub_app_id; }
    public void setSubAppId(String subAppId) { sub_app_id = subAppId; }
    public String getOpenId() { return open_id; }
    public void setOpenId(String openId) { open_id = openId; }
    public String getAppBundleId() { return app_bundle_id; }
    public void setAppBundleId(String appBundleId) { app_bundle_id = appBundleId; }
    public String getAppVersion() { return app_version; }
    public void setAppVersion(String appVersion) { app_version = appVersion; }
    public void setMetricsOsVersion(String version) { metrics_os_version = version; }
    public void setMetricsDevice(String device) { metrics_device = device; }
    public void setMetricsCarrier(String carrier) { metrics_carrier = carrier; }
    public void setMetricsResolution(String resolution) { metrics_resolution = resolution; }
    public void setMetricsDensity(String density) { metrics_density = density; }
    public void setMetricsLocale(String locale) { metrics_locale = locale; }
    public void setTimezone(String timezone) { this.timezone = timezone; }
}
