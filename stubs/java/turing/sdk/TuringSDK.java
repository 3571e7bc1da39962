/*
 * Stand-in of the risk-check ("Turing") SDK, which no registry serves. Its risk package is a
 * Base64 JSON of the device and the daId, made on a worker thread; a real SDK's package is opaque.
 */
package turing.sdk;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class TuringSDK {
    public static final int VERSION_CODE = 1;
    private static Context appContext;

    public interface ResultListener {
        void onResult(int code, String msg, String riskPackage);
    }

    public static int init(Context context) {
        if (context == null) {
            return -1;
        }
        appContext = context.getApplicationContext();
        return 0;
    }

    public static void requestRiskPackage(String daId, ResultListener listener) {
        new Thread(() -> {
            if (appContext == null) {
                listener.onResult(-100, "not initialised", null);
                return;
            }
            try {
                JSONObject info = new JSONObject();
                info.put("daId", daId);
                info.put("package", appContext.getPackageName());
                info.put("model", Build.MODEL);
                info.put("sdkInt", Build.VERSION.SDK_INT);
                info.put("time", System.currentTimeMillis());
                listener.onResult(0, "ok", Base64.encodeToString(info.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
            } catch (Exception e) {
                listener.onResult(-101, String.valueOf(e.getMessage()), null);
            }
        }, "TuringSDK").start();
    }

    public static void release() {
        appContext = null;
    }
}
