package com.rensavex.vdi;

/**
 * Receives the failure of a download batch.
 */
public interface ResultHandler {
    void reportError(int code, String msg);
}
