/*
 * Static wrappers that send named events through one EventReport, taken from WeReporter when the
 * class loads. The action-only, extra and data forms pass a null context. The two error forms pass
 * the caller's context, a fixed action name and the message as extra. Exit bypasses the event
 * report and goes to WeReporter.exitSdk.
 */
package com.rensavex.screenrecord.n;

import android.content.Context;

import com.rensavex.common.report.EventReport;
import com.rensavex.common.report.WeReporter;

import java.util.Map;

/**
 * The screen recording's analytics events, sent through WeReporter's EventReport.
 */
public class ReportHelper {
    public static EventReport eventReport = WeReporter.getEventReport();

    public static void reportEvent(String action) {
        eventReport.report(null, action, null);
    }

    public static void reportEventWithExtra(String action, String extra) {
        eventReport.report(null, action, extra);
    }

    public static void reportEventWithData(String action, Map<String, Object> data) {
        eventReport.report(null, action, null, data);
    }

    public static void reportError(Context context, String msg) {
        eventReport.report(context, "recordError", msg);
    }

    public static void reportStartBroadcastError(Context context, String msg) {
        eventReport.report(context, "startBroadcastError", msg);
    }

    public static void reportExitSdk(Context context, String closeType, String daId, String site, String appId) {
        WeReporter.exitSdk(context, closeType, daId, site, appId);
    }
}
