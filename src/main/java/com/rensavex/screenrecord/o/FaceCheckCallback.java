/*
 * Stores the SDK's ResultData in the shared FaceCheckState, counts the attempt and clears running.
 * It then calls ready on the state's Prepare, the gate a ResultDeliveryTask waits behind.
 */
package com.rensavex.screenrecord.o;

import com.rensavex.common.base.Callback;
import com.rensavex.common.base.Logger;
import com.rensavex.common.base.ResultData;

/**
 * Keeps the risk check's result in its session and opens the session's gate.
 */
public class FaceCheckCallback implements Callback<ResultData> {
    public final FaceCheckState session;
    public final String daId;

    public FaceCheckCallback(FaceCheckState session, String daId) {
        this.session = session;
        this.daId = daId;
    }

    @Override
    public void callback(ResultData data) {
        Logger.d("TuringSdk", "result for " + daId + ":" + data.getCode());
        session.result = data;
        session.attempts++;
        session.running = false;
        // The result is stored before ready, so the task the gate releases reads this run's
        // result.
        session.prepare.ready();
    }
}
