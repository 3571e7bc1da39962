/*
 * Marker interface with no members, and callers cast it to JsCallImpl.
 */
package com.rensavex.vdi;

public interface VdiHost {
}
