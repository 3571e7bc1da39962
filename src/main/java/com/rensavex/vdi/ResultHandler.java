package com.rensavex.vdi;

/**
 * Marker type; receivers cast it to VdiErrorReporter to report outcomes.
 */
public interface ResultHandler {
}
