/*
 * Shared mutable record status that native code updates and serializes for JavaScript. The
 * constructor and reset both leave status at 0, which startRecord treats as startable. toJson
 * always writes recordStatus but adds errCode only when it is nonzero and errMsg only when it is
 * non-null, so a successful state carries neither.
 */
package com.rensavex.screenrecord;

import com.rensavex.common.vdi.JsResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录制状态数据类
 *
 */
public class RecordState implements JsResult.JsData{
    public static final int ERR_CODE_SUCCESS = 0; //正常结束

    public static final int ERR_CODE_WSS_START_CONNECT_FAILED = -61442; //wss连接失败

    public static final int ERR_CODE_WSS_NETWORK_FAILED = -61445; //wss网络错误

    public static final int ERR_CODE_RISK = -61447; //检测到风险
    public static final int ERR_CODE_TARGET_APP_NOT_TOP = -61448; //目标APP不在前台
    public static final int ERR_CODE_WSS_FINISH_TIMEOUT = -61449; //录制结束超时
    public static final int ERR_CODE_UNDEFINED = -61450; //未知错误（一般为录制结束消息未处理的错误类型）

    /**
     * Read and written directly by RecordNativeApi, which sets it to 1 when a start is accepted.
     */
    public int status;
    public String outputPath;
    public int errCode;
    public String errMsg;

    public RecordState() {
        status = 0;
    }

    public void reset(){
        status = 0;
        outputPath = null;
        errCode = 0;
        errMsg = null;
    }

    @Override
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("recordStatus",status);
            if(errCode!=0)obj.put("errCode",errCode);
            if(errMsg!=null)obj.put("errMsg",errMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
