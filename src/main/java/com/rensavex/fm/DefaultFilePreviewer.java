/*
 * Decides whether a file can be previewed in place. Only files that FileUtils classifies as IMG go
 * to imagePreviewer, which receives the container's own context; any other type, or a null
 * imagePreviewer, returns false.
 */
package com.rensavex.fm;

import android.content.Context;
import android.view.ViewGroup;

import com.rensavex.common.utils.FileUtils;

import java.io.File;

public class DefaultFilePreviewer implements FilePreviewer {
    public FilePreviewer imagePreviewer = new PinchImagePreviewer();

    @Override
    public boolean preview(Context ctx, File file, ViewGroup container) {
        FileType fileType = FileUtils.getFileType(file.getName());
        if (fileType != FileType.IMG) {
            return false;
        }
        if (imagePreviewer != null) {
            return imagePreviewer.preview(container.getContext(), file, container);
        }
        return false;
    }
}
