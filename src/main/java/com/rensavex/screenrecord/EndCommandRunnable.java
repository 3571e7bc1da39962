/*
 * Runnable that turns an end command string into a stopRecord call with a matching error code,
 * first reporting whether the command meant success. Only "1" counts as success; "2", "3" and "4"
 * map to the timeout, target-app-not-in-front and risk codes. Any other value, null included,
 * stops with ERR_CODE_UNDEFINED and puts the raw command in the message.
 */
package com.rensavex.screenrecord;

import com.rensavex.screenrecord.encode.MediaRecordHolder;
import com.rensavex.screenrecord.n.ReportHelper;

public class EndCommandRunnable implements Runnable{
    public final RecordControl control;
    public final String command;

    public EndCommandRunnable(RecordControl control, String command) {
        this.control = control;
        this.command = command;
    }

    @Override
    public void run() {
        if("1".equals(command)){
            ReportHelper.eventReport.report(control.activityCall.getContext(), "receiveSuccessEndCommand", null);
            MediaRecordHolder.stopRecord(control.activityCall.getContext(), RecordState.ERR_CODE_SUCCESS, null);
            // Returning here keeps the failure report and the failure dispatch below from running
            // after a successful end.
            return;
        }else {
            ReportHelper.eventReport.report(control.activityCall.getContext(), "receiveFailEndCommand", null);
        }
        if("2".equals(command)){
            //record timeout
            MediaRecordHolder.stopRecord(control.activityCall.getContext(), RecordState.ERR_CODE_WSS_FINISH_TIMEOUT,"录制超时");
        }else if("3".equals(command)){
            //target app not top
            MediaRecordHolder.stopRecord(control.activityCall.getContext(), RecordState.ERR_CODE_TARGET_APP_NOT_TOP,"目标取证APP不在前台");
        }else if("4".equals(command)){
            MediaRecordHolder.stopRecord(control.activityCall.getContext(), RecordState.ERR_CODE_RISK,"图灵盾检测风险");
        }else{
            //other cmd error
            MediaRecordHolder.stopRecord(control.activityCall.getContext(), RecordState.ERR_CODE_UNDEFINED,"undefined reason："+command);
        }
    }
}
