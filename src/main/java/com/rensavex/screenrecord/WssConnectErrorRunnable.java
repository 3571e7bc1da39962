/*
 * Runnable for a failed websocket connect: it reports a wsConnectError event and then stops
 * recording with ERR_CODE_WSS_START_CONNECT_FAILED, using the same text, built from the code and
 * the message, for both.
 */
package com.rensavex.screenrecord;

import com.rensavex.screenrecord.encode.MediaRecordHolder;
import com.rensavex.screenrecord.n.ReportHelper;

public class WssConnectErrorRunnable implements Runnable{
    public final RecordControl control;
    public final int code;
    public final String message;

    public WssConnectErrorRunnable(RecordControl control, int code, String message) {
        this.control = control;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        ReportHelper.eventReport.report(control.activityCall.getContext(), "wsConnectError", "wss start connect failed："+code+","+message);
        MediaRecordHolder.stopRecord(control.activityCall.getContext(), RecordState.ERR_CODE_WSS_START_CONNECT_FAILED,"wss start connect failed："+code+","+message);
    }
}
