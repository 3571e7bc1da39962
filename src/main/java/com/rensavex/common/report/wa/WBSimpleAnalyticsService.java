/*
 * Thin front end over one WBSimpleAnalyticsServiceImpl instance. init records the app ID and
 * field0, and the setters pass values straight through. trackCustomKVEvent forwards events with
 * immediately fixed at false.
 */
package com.rensavex.common.report.wa;

import android.content.Context;

import java.util.Properties;

public class WBSimpleAnalyticsService {
    public WBSimpleAnalyticsServiceImpl impl = new WBSimpleAnalyticsServiceImpl();

    public void init(String appId, String field0){
        impl.setAppId(appId);
        impl.setField0(field0);
    }

    public void setContext(Context context){
        // The context is stored statically, so every impl instance shares it, not just this one.
        WBSimpleAnalyticsServiceImpl.setContext(context);
    }

    public void setField1(String field1){
        impl.setField1(field1);
    }

    public void setOpenId(String openId){
        impl.updateOpenId(openId);
    }

    public void setSubAppId(String subappId){
        impl.setSubAppId(subappId);
    }

    public void trackCustomKVEvent(Context context, String event_id, String label,
                                   Properties properties) {
        impl.trackCustomKVEvent(context, event_id, label, properties, false);
    }
}
