package com.rensavex.fm;

import android.content.Context;
import android.view.ViewGroup;

import java.io.File;

/**
 * Shows a file inside the container; false when this previewer cannot show it.
 */
public interface FilePreviewer {
    boolean preview(Context context, File file, ViewGroup container);
}
