/* Stand-in of the APICloud runtime (com.uzmap), which no registry serves: the helpers modules use for sizes, colours and the widget's images. */
package com.uzmap.pkg.uzkit;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.uzmap.pkg.uzcore.UZWidgetInfo;

import java.io.File;

public class UZUtility {

    public static int dipToPix(int dip) {
        return Math.round(dip * Resources.getSystem().getDisplayMetrics().density);
    }

    /** "#rgb", "#rrggbb", "#aarrggbb" and "rgba(r,g,b,a)" with a from 0 to 1; anything else is transparent. */
    public static int parseCssColor(String css) {
        try {
            String c = css.trim();
            if (c.startsWith("rgb")) {
                String[] parts = c.substring(c.indexOf('(') + 1, c.indexOf(')')).split(",");
                int alpha = parts.length > 3 ? Math.round(Float.parseFloat(parts[3].trim()) * 255) : 255;
                return Color.argb(alpha, Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
                        Integer.parseInt(parts[2].trim()));
            }
            if (c.length() == 4) {
                c = "#" + c.charAt(1) + c.charAt(1) + c.charAt(2) + c.charAt(2) + c.charAt(3) + c.charAt(3);
            }
            return Color.parseColor(c);
        } catch (RuntimeException e) {
            return Color.TRANSPARENT;
        }
    }

    public static Drawable makeDrawable(String path, UZWidgetInfo widgetInfo) {
        Bitmap bitmap = BitmapFactory.decodeFile(widgetInfo.resolve(path).getAbsolutePath());
        return bitmap == null ? null : new BitmapDrawable(Resources.getSystem(), bitmap);
    }

    public static Bitmap getLocalImage(String path) {
        return BitmapFactory.decodeFile(new File(path).getAbsolutePath());
    }
}
