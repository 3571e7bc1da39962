/*
 * Contract for a receiver that acts on an Android Intent.
 */
package com.rensavex.vdi;

import android.content.Intent;

public interface IntentHandler {
    public void handleIntent(Intent intent);
}
