/*
 * Result holder pairing a numeric code and a message with optional data; code 0 means success.
 */
package com.rensavex.common.base;

public class ResultData<T> {
    public long code;
    public String msg;
    public T data;

    public ResultData(long code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    /**
     * Raw type with null data. Pass a non-zero code, since 0 would read as success.
     */
    public static  ResultData failedData(long code, String msg) {
        return new ResultData(code, msg, null);
    }

    /**
     * A success is code 0 with an empty message.
     */
    public static <T> ResultData<T> successData(T data) {
        return new ResultData<>(0, "", data);
    }

    public long getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return this.code == 0;
    }
}
