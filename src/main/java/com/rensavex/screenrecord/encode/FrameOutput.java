package com.rensavex.screenrecord.encode;

/**
 * Receives each captured frame as JPEG bytes.
 */
public interface FrameOutput {
    void sendFrame(byte[] frame);
}
