/*
 * A TimerTask whose run posts one foreground check through the query's TopActivityHandler, so the
 * usage query runs on the main thread.
 */
package com.rensavex.screenrecord.n;

import java.util.TimerTask;

/**
 * One tick of the foreground check.
 */
public class TopActivityQueryTask extends TimerTask {
    public final TopActivityQuery query;

    public TopActivityQueryTask(TopActivityQuery query) {
        this.query = query;
    }

    @Override
    public void run() {
        // Read fresh on each tick; it stays null until usage access is found granted, and ticks
        // before then do nothing.
        TopActivityHandler handler = query.topActivityHandler;
        if (handler != null) {
            handler.check();
        }
    }
}
