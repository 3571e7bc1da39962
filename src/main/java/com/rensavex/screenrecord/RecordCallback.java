package com.rensavex.screenrecord;

/**
 * 录制控制回调，由RecordControl实现
 */
public interface RecordCallback {

}
