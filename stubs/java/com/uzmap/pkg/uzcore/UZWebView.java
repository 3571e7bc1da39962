/* Stand-in of the APICloud runtime (com.uzmap), which no registry serves: the page a module belongs to. */
package com.uzmap.pkg.uzcore;

import android.app.Activity;

public class UZWebView {
    public final Activity activity;
    public final UZWidgetInfo widgetInfo;

    public UZWebView(Activity activity, UZWidgetInfo widgetInfo) {
        this.activity = activity;
        this.widgetInfo = widgetInfo;
    }
}
