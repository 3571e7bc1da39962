/*
 * Callback that receives one typed return value through onValue.
 */
package com.rensavex.common.dsbridge;

public interface OnReturnValue<T> {

    void onValue(T retValue);
}
