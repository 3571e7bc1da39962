/*
 * Stand-in of the APICloud runtime (com.uzmap), which no registry serves: the host's part in
 * running native modules. It creates a module with a UZWebView on an Activity and calls its
 * jsmethod_<name> with a JSON argument, handing each result to the receiver.
 */
package com.uzmap.pkg.uzcore;

import android.app.Activity;

import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class ApiCloudHost {
    public final UZWebView webView;

    public ApiCloudHost(Activity activity) {
        webView = new UZWebView(activity, new UZWidgetInfo(activity.getFilesDir()));
    }

    public UZModule createModule(String className) throws Exception {
        return (UZModule) Class.forName(className).getConstructor(UZWebView.class).newInstance(webView);
    }

    public void call(UZModule module, String name, String json, UZModuleContext.Receiver receiver) throws Exception {
        try {
            module.getClass().getMethod("jsmethod_" + name, UZModuleContext.class)
                    .invoke(module, new UZModuleContext(json, receiver));
        } catch (NoSuchMethodException e) {
            module.getClass().getMethod("jsmethod_" + name).invoke(module);
        }
    }
}
