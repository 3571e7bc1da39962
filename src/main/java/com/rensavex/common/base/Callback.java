/*
 * Single-method callback that hands one value of type T to its receiver.
 */
package com.rensavex.common.base;

public interface Callback<T> {
    void callback(T data);
}
