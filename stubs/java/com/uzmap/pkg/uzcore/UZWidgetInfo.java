/* Stand-in of the APICloud runtime (com.uzmap), which no registry serves: the widget whose folder holds the page's files. */
package com.uzmap.pkg.uzcore;

import java.io.File;

public class UZWidgetInfo {
    public final File widgetDir;

    public UZWidgetInfo(File widgetDir) {
        this.widgetDir = widgetDir;
    }

    /** "widget://a/b.png" and relative paths are inside the widget folder; others are as given. */
    public File resolve(String path) {
        if (path.startsWith("widget://")) {
            return new File(widgetDir, path.substring("widget://".length()));
        }
        return path.startsWith("/") ? new File(path) : new File(widgetDir, path);
    }
}
