package com.rensavex.screenrecord.n;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

import java.util.Timer;

/**
 * Checks every interval ms which app is in front, and tells listener when the target app has
 * left it.
 */
public class TopActivityQuery {
    public interface QueryListener {
        void onTargetAppNotTop(String topPackage);
    }

    public String targetPackage;
    public long interval = 500L;
    public QueryListener listener;
    public long startTime;
    public Timer timer;
    public TopActivityHandler topActivityHandler;

    /**
     * Whether usage access is granted; when it is, the handler that reads the usage events is
     * made if there is none yet.
     */
    public boolean checkAccessToUsageRecords(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        boolean granted = mode == AppOpsManager.MODE_ALLOWED;
        if (granted && topActivityHandler == null) {
            topActivityHandler = new TopActivityHandler(this, context);
        }
        return granted;
    }

    public void cancelQuery() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
