/*
 * Runnable for a websocket network failure: it stops recording with ERR_CODE_WSS_NETWORK_FAILED
 * and a message built from the given code and message, without reporting an event.
 */
package com.rensavex.screenrecord;

import com.rensavex.screenrecord.encode.MediaRecordHolder;

public class WssFailedRunnable implements Runnable{
    public final RecordControl control;
    public final int code;
    public final String message;

    public WssFailedRunnable(RecordControl control, int code, String message) {
        this.control = control;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        MediaRecordHolder.stopRecord(control.activityCall.getContext(), RecordState.ERR_CODE_WSS_NETWORK_FAILED,"wss network failed："+code+","+message);
    }
}
