package com.rensavex.databinding;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds the views of one layout, as FilePreviewFragment, VdiActivity and VdiFragment bind them.
 */
public class FileOpenThirdAppBinding {
    public final LinearLayout rootView;
    public final ImageView icon;
    public final Button open;
    public final TextView title;

    public FileOpenThirdAppBinding(LinearLayout rootView, ImageView icon, Button open, TextView title) {
        this.rootView = rootView;
        this.icon = icon;
        this.open = open;
        this.title = title;
    }
}
