package com.rensavex.screenrecord.encode;

/**
 * Tells whether the capture started.
 */
public interface ResultCallback {
    void onResult(boolean success, String message);
}
