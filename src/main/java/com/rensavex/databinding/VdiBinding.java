/*
 * Keeps references to one screen's views: a root FrameLayout, a toolbar with a back button and
 * title, and a container frame. The constructor only stores them, so the fields stay fixed for the
 * binding's life.
 */
package com.rensavex.databinding;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;

/**
 * Holds the views of one layout, as FilePreviewFragment, VdiActivity and VdiFragment bind them.
 */
public class VdiBinding {
    public final FrameLayout rootView;
    public final ImageView back;
    public final FrameLayout container;
    public final TextView title;
    public final Toolbar toolbar;

    public VdiBinding(FrameLayout rootView, ImageView back, FrameLayout container, TextView title, Toolbar toolbar) {
        this.rootView = rootView;
        this.back = back;
        this.container = container;
        this.title = title;
        this.toolbar = toolbar;
    }
}
