/*
 * Carries calls both ways between a web page and Java objects. The constructor enables JavaScript
 * and installs BridgeInterface as _dsbridge. addJavascriptObject registers one target per
 * namespace, and addMethodToChannel can narrow which names in a namespace the page may reach.
 * BridgeInterface.call splits the method name, checks both maps, parses the arguments and invokes
 * the target by reflection. callHandler and PageCompletionHandler send scripts back through
 * evaluate, which always runs evaluateJavascript on the main thread.
 */
package com.rensavex.common.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.rensavex.common.base.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * WebView carrying the DSBridge protocol. The page calls {@code _dsbridge.call(method, argStr)},
 * where method is "namespace.name" (or "name" for the default namespace) and argStr is
 * {"data": args, "_dscbstub": callbackName}. A method taking (Object, CompletionHandler) answers
 * later by calling the page's callbackName function with the value; one taking (Object) answers at
 * once with {"code":0,"data":value}. callHandler calls a page function through
 * window._handleMessageFromNative.
 */
public class DWebView extends WebView {
    private static final String TAG = "DWebView";
    /**
     * Maps each namespace to its target object. The default namespace is the empty string, and a
     * later registration under the same namespace replaces the earlier one.
     */
    private final Map<String, Object> javaScriptNamespaceInterfaces = new HashMap<>();
    /**
     * Maps a namespace to its allowed method names; a namespace with no entry allows every
     * annotated method of its target.
     */
    private final Map<String, List<String>> channels = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Incremented before use in callHandler, so message ids start at 1.
     */
    private int callID = 0;

    public DWebView(Context context) {
        this(context, null);
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        super.addJavascriptInterface(new BridgeInterface(), "_dsbridge");
    }

    /**
     * Registers the @JavascriptInterface methods of object under namespace (null: the default one).
     */
    public void addJavascriptObject(Object object, String namespace) {
        // A null namespace maps to the empty string, the same key call uses for a name without a
        // dot. A null object is ignored, so any earlier registration stays in place.
        if (namespace == null) {
            namespace = "";
        }
        if (object != null) {
            javaScriptNamespaceInterfaces.put(namespace, object);
        }
    }

    /**
     * Lists the methods that the page may call under namespace; others in it are refused.
     */
    public void addMethodToChannel(String namespace, String[] methods) {
        // Replaces any earlier list for the namespace; names are matched exactly against the part
        // after the last dot.
        channels.put(namespace, Arrays.asList(methods));
    }

    /**
     * Calls the page's handler method with args.
     */
    public void callHandler(String method, Object[] args) {
        JSONObject message = new JSONObject();
        try {
            message.put("method", method);
            message.put("callbackId", ++callID);
            // The arguments go as a JSON array serialized to a string, so the page receives the
            // data as text; for example, args {1, "a"} become "[1,\"a\"]".
            message.put("data", new JSONArray(args == null ? new Object[0] : args).toString());
        } catch (JSONException e) {
            Logger.e(TAG, "callHandler:" + e);
            return;
        }
        evaluate("window._handleMessageFromNative(" + message + ")");
    }

    private void evaluate(String script) {
        Logger.d(TAG, "evaluate:" + script);
        // evaluateJavascript must run on the main thread, so calls from other threads, such as the
        // bridge's own JavaScript thread, are posted to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(script, null);
        } else {
            mainHandler.post(() -> evaluateJavascript(script, null));
        }
    }

    private static String result(int code, Object data) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("code", code);
            // A null value becomes JSON null so the key is still present; result(-1, null) gives
            // {"code":-1,"data":null}.
            ret.put("data", data == null ? JSONObject.NULL : data);
        } catch (JSONException e) {
            Logger.e(TAG, "result:" + e);
        }
        return ret.toString();
    }

    /**
     * The object the page sees as _dsbridge.
     */
    public class BridgeInterface {
        @JavascriptInterface
        public String call(String methodName, String argStr) {
            // Splits at the last dot, so "a.b.c" gives namespace "a.b" and name "c", while "c"
            // alone goes to the default namespace.
            int dot = methodName.lastIndexOf('.');
            String namespace = dot < 0 ? "" : methodName.substring(0, dot);
            String name = dot < 0 ? methodName : methodName.substring(dot + 1);
            Object target = javaScriptNamespaceInterfaces.get(namespace);
            List<String> channel = channels.get(namespace);
            // A missing target, or a channel list that omits the name, refuses the call with code
            // -1 before any argument is parsed.
            if (target == null || (channel != null && !channel.contains(name))) {
                Logger.w(TAG, "method not found:" + methodName);
                return result(-1, null);
            }
            Object arg = null;
            String callback = null;
            // A malformed argStr is only logged; the call still goes ahead with a null argument
            // and no callback.
            try {
                JSONObject args = new JSONObject(argStr);
                arg = args.opt("data");
                callback = args.optString("_dscbstub", null);
            } catch (JSONException e) {
                Logger.e(TAG, "bad arguments:" + argStr);
            }
            // The two-parameter asynchronous form is tried first, so a target that has both forms
            // of a name is called asynchronously.
            Method method = find(target, name, Object.class, CompletionHandler.class);
            try {
                if (method != null) {
                    method.invoke(target, arg, new PageCompletionHandler(callback));
                    // The asynchronous form answers code 0 at once; the real value reaches the
                    // page later through its callback function.
                    return result(0, null);
                }
                method = find(target, name, Object.class);
                if (method != null) {
                    // The synchronous method's return value becomes the data of {"code":0,...}.
                    return result(0, method.invoke(target, arg));
                }
                Logger.w(TAG, "method not found:" + methodName);
            } catch (Exception e) {
                Logger.e(TAG, "call " + methodName + " failed:" + e);
            }
            // Reached when neither form exists or when the invocation throws.
            return result(-1, null);
        }
    }

    /**
     * The @JavascriptInterface method of that name and those parameters, or null.
     */
    private static Method find(Object target, String name, Class<?>... parameters) {
        try {
            Method method = target.getClass().getMethod(name, parameters);
            // getMethod sees only public methods, and a method without @JavascriptInterface counts
            // as absent, so unannotated public methods cannot be reached through call.
            return method.getAnnotation(JavascriptInterface.class) != null ? method : null;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /**
     * Answers one asynchronous call by calling the page's callback function.
     */
    private class PageCompletionHandler implements CompletionHandler<Object> {
        private final String callback;

        PageCompletionHandler(String callback) {
            this.callback = callback;
        }

        @Override
        public void complete() {
            complete(null);
        }

        @Override
        public void complete(Object value) {
            send(value, true);
        }

        @Override
        public void setProgressData(Object value) {
            send(value, false);
        }

        private void send(Object value, boolean done) {
            // With no _dscbstub in the arguments there is nowhere to answer, so the value is
            // dropped.
            if (callback == null) {
                return;
            }
            // The script checks that the page function still exists, then passes it the data field
            // of a result object; callback "cb1" with value 5 gives
            // window.cb1&&window.cb1({"code":0,"data":5}.data);
            String script = "window." + callback + "&&window." + callback + "(" + result(0, value) + ".data);";
            if (done) {
                // Only the final answer deletes the page function; progress updates keep it for
                // later calls.
                script += "delete window." + callback + ";";
            }
            evaluate(script);
        }
    }
}
