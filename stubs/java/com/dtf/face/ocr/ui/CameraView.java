/* Stand-in of the OCR SDK's camera view (com.dtf.face.ocr), which no registry serves: it keeps the flash setting a real camera would get. */
package com.dtf.face.ocr.ui;

import android.content.Context;
import android.view.View;

public class CameraView extends View {
    public boolean flashEnabled;

    public CameraView(Context context) {
        super(context);
    }

    public void enableTakePhotoFlash(boolean enable) {
        flashEnabled = enable;
    }
}
