package com.rensavex.databinding;

import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Holds the views of one layout, as FilePreviewFragment, VdiActivity and VdiFragment bind them.
 */
public class ReloadLayoutBinding {
    public final LinearLayout rootView;
    public final Button reload;

    public ReloadLayoutBinding(LinearLayout rootView, Button reload) {
        this.rootView = rootView;
        this.reload = reload;
    }
}
