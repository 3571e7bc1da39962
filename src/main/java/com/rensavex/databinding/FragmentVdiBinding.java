package com.rensavex.databinding;

import android.widget.FrameLayout;
import com.rensavex.common.dsbridge.DWebView;

/**
 * Holds the views of one layout, as FilePreviewFragment, VdiActivity and VdiFragment bind them.
 */
public class FragmentVdiBinding {
    public final FrameLayout rootView;
    public final ReloadLayoutBinding reloadLayout;
    public final DWebView webView;

    public FragmentVdiBinding(FrameLayout rootView, ReloadLayoutBinding reloadLayout, DWebView webView) {
        this.rootView = rootView;
        this.reloadLayout = reloadLayout;
        this.webView = webView;
    }
}
