/* Stand-in of the face-verification SDK (com.alipay.face.api), which no registry serves: a verification result. */
package com.alipay.face.api;

public class ZIMResponse {
    public int code;
    public byte[] bitmap;
}
