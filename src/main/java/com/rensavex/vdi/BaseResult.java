/*
 * Carries an error code, which is -61000 until set, and a message; toString prints data as null.
 */
package com.rensavex.vdi;

public class BaseResult<T> {
    public int errorCode = -61000;
    public String errorMessage;

    @Override
    public String toString() {
        return "BaseResult{" +
                "errorCode=" + errorCode +
                ", errorMessage='" + errorMessage + '\'' +
                ", data=null" +
                '}';
    }
}
