/*
 * Single-method callback that hands the NetResult, or a subtype of it, of a finished network
 * request back to its caller.
 */
package com.rensavex.common.vdi;

/**
 * 后台网络请求返回结果 回调给前端
 */
public interface NetCallback <T extends NetResult> {
    public void callback(T result);
}
