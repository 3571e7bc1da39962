/*
 * Runs each check as a message on the main looper. The check scans the usage events from
 * query.startTime up to now and keeps the package of the last move-to-foreground event. It matches
 * that package against query.targetPackage by prefix and calls query.listener only on a change
 * from on top to not on top, keeping the last state in targetOnTop.
 */
package com.rensavex.screenrecord.n;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Reads, on the main thread, the app moved to the front last since the query's startTime, and
 * tells the listener once each time the target app stops being that app.
 */
public class TopActivityHandler extends Handler {
    public final TopActivityQuery query;
    public final Context context;
    /**
     * Starts true, so the first check that finds another app in front already fires the listener.
     */
    public boolean targetOnTop = true;

    public TopActivityHandler(TopActivityQuery query, Context context) {
        super(Looper.getMainLooper());
        this.query = query;
        // The application context is kept rather than the caller's, so this long-lived handler
        // holds no activity.
        this.context = context.getApplicationContext();
    }

    public void check() {
        post(() -> {
            String top = topPackage();
            // With no foreground event in the window or no target set, targetOnTop is left as it
            // was.
            if (top == null || TextUtils.isEmpty(query.targetPackage)) {
                return;
            }
            // Prefix match: a target "com.a" also counts "com.a.b" and "com.ab" as on top.
            boolean onTop = top.startsWith(query.targetPackage);
            if (targetOnTop && !onTop && query.listener != null) {
                query.listener.onTargetAppNotTop(top);
            }
            targetOnTop = onTop;
        });
    }

    public String topPackage() {
        UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        UsageEvents events = manager.queryEvents(query.startTime, System.currentTimeMillis());
        // One Event is refilled by each getNextEvent; events come in time order, so the last match
        // is the most recent.
        UsageEvents.Event event = new UsageEvents.Event();
        String top = null;
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                top = event.getPackageName();
            }
        }
        return top;
    }
}
