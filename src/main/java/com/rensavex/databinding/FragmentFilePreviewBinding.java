/*
 * Holds the preview screen's views: a root FrameLayout with its toolbar, title, page-option and
 * share buttons. It also holds filePreviewContainer, a frame of the ViewGroup kind that
 * FilePreviewer.preview fills with content.
 */
package com.rensavex.databinding;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;

/**
 * Holds the views of one layout, as FilePreviewFragment, VdiActivity and VdiFragment bind them.
 */
public class FragmentFilePreviewBinding {
    public final FrameLayout rootView;
    public final ImageView btnPageOpt;
    public final ImageView btnShare;
    public final FrameLayout filePreviewContainer;
    public final TextView title;
    public final Toolbar toolbar;

    public FragmentFilePreviewBinding(FrameLayout rootView, ImageView btnPageOpt, ImageView btnShare, FrameLayout filePreviewContainer, TextView title, Toolbar toolbar) {
        this.rootView = rootView;
        this.btnPageOpt = btnPageOpt;
        this.btnShare = btnShare;
        this.filePreviewContainer = filePreviewContainer;
        this.title = title;
        this.toolbar = toolbar;
    }
}
