/*
 * Stand-in of the uni-app runtime (io.dcloud), which no registry serves: the host's part in
 * running native modules. It runs the app hooks at start, creates modules by class name on an
 * Activity, calls their @UniJSMethod methods with a JSON argument and hands activity results back.
 */
package io.dcloud.feature.uniapp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class UniAppHost {
    public final Activity activity;
    public final List<UniModule> modules = new ArrayList<>();

    public UniAppHost(Activity activity) {
        this.activity = activity;
        if (activity instanceof UniHostActivity) {
            ((UniHostActivity) activity).host = this;
        }
    }

    /** Runs each app hook's onCreate, as the runtime does when the app starts. */
    public static void startApp(Application application, String... hookClassNames) throws Exception {
        for (String name : hookClassNames) {
            ((UniAppHookProxy) Class.forName(name).getDeclaredConstructor().newInstance()).onCreate(application);
        }
    }

    public UniModule createModule(String className) throws Exception {
        UniModule module = (UniModule) Class.forName(className).getDeclaredConstructor().newInstance();
        module.mUniSDKInstance = new UniSDKInstance(activity);
        modules.add(module);
        return module;
    }

    /** Calls the module's @UniJSMethod named method; its JSONObject parameter gets json. */
    public Object call(UniModule module, String method, String json, UniJSCallback callback) throws Exception {
        for (Method m : module.getClass().getMethods()) {
            if (m.getName().equals(method) && m.isAnnotationPresent(UniJSMethod.class)) {
                Class<?>[] types = m.getParameterTypes();
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    args[i] = types[i] == JSONObject.class ? JSONObject.parseObject(json) : callback;
                }
                return m.invoke(module, args);
            }
        }
        throw new NoSuchMethodException(module.getClass().getName() + "." + method);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (UniModule module : modules) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }
}
