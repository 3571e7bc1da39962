/*
 * Mutable outcome of a network request: a status code, a message and the business id sent by the
 * backend.
 */
package com.rensavex.common.vdi;

/**
 * 网络请求封装的结果, callback给前端
 */
public class NetResult {
    /**
     * Starts at -61000, so a result whose code is never set reports failure; isOk is true only for
     * exactly 0.
     */
    public int code = -61000;
    public String msg;
    public String daId; // 后端返回的业务id

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setDaId(String daId) {
        this.daId = daId;
    }

    public String getDaId() {
        return daId;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isOk() {
        return code == 0;
    }
}
