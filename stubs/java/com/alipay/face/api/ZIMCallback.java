/* Stand-in of the face-verification SDK (com.alipay.face.api), which no registry serves: the verification result callback. */
package com.alipay.face.api;

public interface ZIMCallback {
    boolean response(ZIMResponse response);
}
