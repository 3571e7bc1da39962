/*
 * Adapts EventReport onto one WBSimpleAnalyticsService instance, which this object owns and holds
 * for its lifetime. Each identifier setter forwards to a service field, and each report becomes
 * one custom key-value event.
 */
package com.rensavex.common.report;

import android.content.Context;

import com.rensavex.common.report.wa.WBSimpleAnalyticsService;

import java.util.Map;
import java.util.Properties;

public class WAReport implements EventReport{

    public WBSimpleAnalyticsService analyticsService = new WBSimpleAnalyticsService();

    @Override
    public void init(String appId, String version) {
        analyticsService.init(appId,version);
    }

    @Override
    public void report(Context context, String action, String mobile) {
        analyticsService.trackCustomKVEvent(context, action, mobile, null);
    }

    @Override
    public void report(Context context, String action, String mobile, Map<String, Object> extInfo) {
        // Properties is created even when extInfo is null, so the service always receives a
        // non-null, possibly empty property set.
        Properties properties = new Properties();
        if (extInfo != null) {
            properties.putAll(extInfo);
        }
        analyticsService.trackCustomKVEvent(context, action, mobile, properties);
    }

    @Override
    public void setContext(Context context) {
        analyticsService.setContext(context);
    }

    @Override
    public void setDaId(String daId) {
        // The daId is passed on as the service's open id.
        analyticsService.setOpenId(daId);
    }

    @Override
    public void setOpenId(String openId) {
        // The open id is passed on as the service's field1, not its open id.
        analyticsService.setField1(openId);
    }

    @Override
    public void setSubAppId(String subAppId) {
        analyticsService.setSubAppId(subAppId);
    }
}
