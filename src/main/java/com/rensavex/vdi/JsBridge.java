/*
 * Exposes native methods to the page's JavaScript through dsbridge. WebView invokes each
 * @JavascriptInterface method off the main thread, so most of them re-post their work to the main
 * looper and hand it to a JsCallNativeApi built from the host and the web-view holder. That
 * delegate answers the page through the CompletionHandler. jumpTo is handled in this class: it
 * parses the target fields and calls the host directly. testSync and testAsync answer at once on
 * the calling thread and echo their argument.
 */
package com.rensavex.vdi;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.rensavex.common.base.Logger;
import com.rensavex.common.dsbridge.CompletionHandler;
import com.rensavex.common.report.WeReporter;
import com.rensavex.common.vdi.JsCallHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBridge {
    /**
     * Created once per bridge. The posted runnables delegate to it, and jumpTo reaches the host
     * through its host field.
     */
    public final JsCallNativeApi api;
    /**
     * Bound to the main looper, so posted work runs on the UI thread, where activity and view
     * calls must happen.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public JsBridge(VdiHost host, WebViewHolder webHolder) {
        this.api = new JsCallNativeApi(host, webHolder);
    }

    @JavascriptInterface
    public void testAsync(Object params, final CompletionHandler<String> handler) {
        // Completes at once on the bridge thread. A null params is echoed as "null" by the string
        // concatenation.
        handler.complete("[testAsync result]:" + params);
    }

    @JavascriptInterface
    public String testSync(Object params) {
        return "testSync result:" + params;
    }

    @JavascriptInterface
    public void openFileManager(final Object obj, final CompletionHandler<String> callback) {
        // Posting returns to JavaScript at once. The answer arrives later, when the delegate
        // completes the callback.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                api.openFileManager(obj, callback);
            }
        });
    }

    @JavascriptInterface
    public void startDownload(final Object obj, final CompletionHandler<String> callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                api.startDownload(obj, callback);
            }
        });
    }

    @JavascriptInterface
    public void getVdiScreenSize(Object obj, final CompletionHandler<String> callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                api.getVdiScreenSize(obj, callback);
            }
        });
    }

    /**
     * path不为空时按path跳转,否则按packageName和pageName跳转.
     */
    @JavascriptInterface
    public void jumpTo(final Object obj, final CompletionHandler<String> callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reports the call before parsing, so malformed arguments are still counted.
                WeReporter.jsCallNative(WeReporter.JS_CALL_JUMP_TO);
                Logger.d("JsCallNativeApi", "jumpTo:" + obj);
                try {
                    JSONObject arg = JsCallHelper.getArg(obj);
                    // optString returns an empty string for an absent key. A missing path
                    // therefore falls through to the packageName and pageName route.
                    String path = arg.optString("path");
                    String packageName = arg.optString("packageName");
                    String pageName = arg.optString("pageName");
                    // The cast needs the host to be a JsCallImpl, which is what onOpenVdi passes.
                    // A false return becomes the fixed error code -61301 with the message "jumpTo
                    // failed".
                    callback.complete(((JsCallImpl) api.host).jumpTo(path, packageName, pageName) ? JsCallHelper.success()
                            : JsCallHelper.result(-61301, "jumpTo failed", null).toJson());
                } catch (JSONException e) {
                    // Only malformed argument JSON lands here, and the page still gets a
                    // completion.
                    callback.complete(JsCallHelper.jsonErr(e));
                }
            }
        });
    }

    @JavascriptInterface
    public void closeWindow(final Object obj) {
        // There is no callback, so JavaScript gets no reply to this call.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                api.closeWindow(obj);
            }
        });
    }

    @JavascriptInterface
    public void commitFile(final Object obj, final CompletionHandler<String> callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The argument object is not forwarded; only the callback reaches the delegate.
                api.commitFile(callback);
            }
        });
    }

    @JavascriptInterface
    public void setBackType(final Object obj, final CompletionHandler<String> callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                api.setBackType(obj, callback);
            }
        });
    }

    @JavascriptInterface
    public void setConfig(final Object obj, final CompletionHandler<String> callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                api.setConfig(obj, callback);
            }
        });
    }

    @JavascriptInterface
    public void setLoginToken(final Object obj, final CompletionHandler<String> callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                api.setLoginToken(obj, callback);
            }
        });
    }

    @JavascriptInterface
    public void getVersionInfo(final Object obj, final CompletionHandler<String> callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                api.getVersionInfo(obj, callback);
            }
        });
    }
}
