/*
 * Static logging front end. Each level method prefixes the tag with BCSS, then either hands the
 * formatted message to an installed proxy or prints it to Logcat when the level passes the
 * threshold.
 */
package com.rensavex.common.base;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class Logger {

    /**
     * Minimum priority printed to Logcat. It is ERROR by default, so d, i and w lines are dropped
     * unless it is lowered.
     */
    public static int logLevel = Log.ERROR;
    public static LogProxy proxy;

    public static void d(String tag, String msg, Object... args) {
        log(Log.DEBUG, tag, null, msg, args);
    }

    public static void e(String tag, String msg, Object... args) {
        log(Log.ERROR, tag, null, msg, args);
    }

    public static void i(String tag, String msg, Object... args) {
        log(Log.INFO, tag, null, msg, args);
    }

    public static void log(int logLevel, String tag, Throwable throwable, String fmt, Object[] args) {
        tag = tag == null ? "BCSS" : "BCSS_" + tag;
        // When a proxy is set, it receives every message regardless of logLevel, and Logcat is
        // skipped.
        if (proxy != null) {
            // Formatting is applied only when arguments are given, so a message holding a percent
            // sign but no args passes through unchanged.
            String msg = args == null || args.length == 0 ? fmt : String.format(fmt, args);
            proxy.log(logLevel, tag, msg, throwable);
            return;
        }
        if (Logger.logLevel <= logLevel) {
            Log.println(logLevel, tag, args != null && args.length > 0 ? String.format(fmt, args) : fmt);
            if (throwable != null) {
                Log.println(logLevel, tag, Log.getStackTraceString(throwable));
            }
        }
    }

    public static void log(int logLevel, String tag, String msg) {
        // The empty args array means msg is never run through String.format.
        log(logLevel, tag, null, msg, new Object[]{});
    }

    public static void setLogLevel(int logLevel) {
        Logger.logLevel = logLevel;
    }

    public static void setLogger(@Nullable LogProxy proxy) {
        Logger.proxy = proxy;
    }

    public static void w(String tag, String msg, Object... args) {
        log(Log.WARN, tag, null, msg, args);
    }

    public interface LogProxy {
        void log(int logLevel, @NonNull String tag, @NonNull String msg, @Nullable Throwable throwable);
    }

}
