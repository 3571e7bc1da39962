/*
 * Stand-in of the one-tap sign-in SDK (cn.jiguang.verifysdk), which no registry serves; it asks
 * no carrier. Tokens and SMS ids are random. Codes: init 8000; token 2000, or 2001 with the reason;
 * pre-login 7000, or 7001; login 6000, or 6001; SMS 3000 with its uuid, 3001 before init, 3002
 * within the interval; dismiss 0, or 1 when no login page is open.
 */
package cn.jiguang.verifysdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.lang.ref.WeakReference;
import java.util.UUID;

public class JVerificationInterface {
    static boolean debug;
    static boolean initialized;
    static boolean preLoginCached;
    static long smsInterval = 30000;
    static long lastSmsTime;
    static JVerifyUIConfig portraitConfig;
    static JVerifyUIConfig landscapeConfig;
    static LoginSettings loginSettings;
    static VerifyListener loginListener;
    static WeakReference<Activity> loginPage = new WeakReference<>(null);

    public static void setDebugMode(boolean enable) {
        debug = enable;
    }

    /**
     * Sets the flag and answers 8000 before returning, ignoring the context and timeout; the real
     * SDK first talks to its servers.
     */
    public static void init(Context context, int timeout, RequestCallback<String> callback) {
        initialized = true;
        callback.onResult(8000, "init success");
    }

    public static boolean isInitSuccess() {
        return initialized;
    }

    /**
     * Only checks that init ran and that some network, Wi-Fi included, is connected. The real
     * check also depends on the SIM and mobile data, which this stub never reads.
     */
    public static boolean checkVerifyEnable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        return initialized && network != null && network.isConnected();
    }

    static String operator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm == null ? null : tm.getSimOperatorName();
        return name == null ? "" : name;
    }

    static String notEnabledReason() {
        return initialized ? "network unavailable" : "not initialised";
    }

    public static void getToken(Context context, int timeout, VerifyListener listener) {
        if (!checkVerifyEnable(context)) {
            listener.onResult(2001, notEnabledReason(), "");
            return;
        }
        listener.onResult(2000, UUID.randomUUID().toString(), operator(context));
    }

    public static void preLogin(Context context, int timeout, PreLoginListener listener) {
        preLoginCached = checkVerifyEnable(context);
        listener.onResult(preLoginCached ? 7000 : 7001, preLoginCached ? "preLogin success" : "verify not enabled");
    }

    public static void clearPreLoginCache() {
        preLoginCached = false;
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig portrait) {
        portraitConfig = portrait;
        landscapeConfig = null;
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig portrait, JVerifyUIConfig landscape) {
        portraitConfig = portrait;
        landscapeConfig = landscape;
    }

    /** Opens the login page (LoginAuthActivity); its login button gives the token. */
    public static void loginAuth(Context context, LoginSettings settings, VerifyListener listener) {
        if (!checkVerifyEnable(context)) {
            listener.onResult(6001, notEnabledReason(), "");
            return;
        }
        loginSettings = settings;
        loginListener = listener;
        Intent intent = new Intent(context, LoginAuthActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void dismissLoginAuthActivity(boolean needCloseAnim, RequestCallback<String> callback) {
        Activity page = loginPage.get();
        if (page == null || page.isFinishing()) {
            callback.onResult(1, "no login page");
            return;
        }
        page.finish();
        callback.onResult(0, "dismiss success");
    }

    public static void getSmsCode(Context context, String phone, String signId, String templateId,
                                  RequestCallback<String> callback) {
        long now = System.currentTimeMillis();
        if (!initialized) {
            callback.onResult(3001, "not initialised");
        } else if (now - lastSmsTime < smsInterval) {
            callback.onResult(3002, "request too frequent");
        } else {
            lastSmsTime = now;
            callback.onResult(3000, UUID.randomUUID().toString());
        }
    }

    public static void setSmsIntervalTime(long millis) {
        smsInterval = millis;
    }
}
