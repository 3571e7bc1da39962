/*
 * At class load, a reflective lookup of turing.sdk.TuringSDK sets turingAvailable, and its static
 * VERSION_CODE is compared with MIN_VERSION_CODE to set sdkVersionOk. Any exception on the way
 * leaves both false. createProvider returns a Provider whose methods call the SDK directly, with
 * start turning the SDK's reply into a ResultData.
 */
package com.rensavex.screenrecord.o;

import android.content.Context;

import com.rensavex.common.base.ResultData;

import turing.sdk.TuringSDK;

/**
 * The risk-check SDK, used only when it is on the class path (found like GlideAvailability finds
 * Glide) and its version is at least MIN_VERSION_CODE.
 */
public class TuringProviderFactory {
    public static final int MIN_VERSION_CODE = 1;
    public static boolean turingAvailable;
    public static boolean sdkVersionOk;

    static {
        try {
            Class<?> sdk = Class.forName("turing.sdk.TuringSDK");
            turingAvailable = true;
            // getInt(null) reads a static field; a missing field throws, and the catch then sets
            // turingAvailable back to false even though the class was found.
            sdkVersionOk = sdk.getField("VERSION_CODE").getInt(null) >= MIN_VERSION_CODE;
        } catch (Exception e) {
            turingAvailable = false;
            sdkVersionOk = false;
        }
    }

    public interface Provider {
        /** 0 when the SDK is ready. */
        int init(Context context);

        void start(String daId, FaceCheckCallback callback);

        void release();
    }

    public static Provider createProvider() {
        return new Provider() {
            @Override
            public int init(Context context) {
                return TuringSDK.init(context);
            }

            @Override
            public void start(String daId, FaceCheckCallback callback) {
                // Code 0 gives successData carrying the risk package; any other code gives
                // failedData with the code and message.
                TuringSDK.requestRiskPackage(daId, (code, msg, riskPackage) ->
                        callback.callback(code == 0 ? ResultData.successData(riskPackage) : ResultData.failedData(code, msg)));
            }

            @Override
            public void release() {
                TuringSDK.release();
            }
        };
    }
}
