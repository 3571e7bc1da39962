/* Stand-in of the APICloud runtime (com.uzmap), which no registry serves: the base class of native modules. */
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Context;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.UZWidgetInfo;

public class UZModule {
    private final UZWebView webView;

    public UZModule(UZWebView webView) {
        this.webView = webView;
    }

    public Context context() {
        return webView.activity;
    }

    public Activity activity() {
        return webView.activity;
    }

    public UZWidgetInfo getWidgetInfo() {
        return webView.widgetInfo;
    }

    /** Called when the page goes away. */
    protected void onClean() {
    }
}
