package com.rensavex.screenrecord.o;

import com.rensavex.common.base.Callback;
import com.rensavex.common.base.Prepare;

/**
 * Hands the session's result to the callback once the session's gate opens.
 */
public class ResultDeliveryTask extends Prepare.Task {
    public final FaceCheckState session;
    public final Callback callback;

    public ResultDeliveryTask(FaceCheckState session, Callback callback) {
        this.session = session;
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.callback(session.result);
    }
}
