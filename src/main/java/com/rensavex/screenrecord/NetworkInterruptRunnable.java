/*
 * Runnable that asks the record control to show a network-interruption message on its floating
 * view, telling the user to record again.
 */
package com.rensavex.screenrecord;

public class NetworkInterruptRunnable implements Runnable{
    public final RecordControl control;

    public NetworkInterruptRunnable(RecordControl control) {
        this.control = control;
    }

    @Override
    public void run() {
        control.updateFloatingView(true,"检测到网络中断，请重新录制",null);
    }
}
