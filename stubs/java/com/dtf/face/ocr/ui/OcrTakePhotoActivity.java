/* Stand-in of the OCR SDK's take-photo screen (com.dtf.face.ocr), which no registry serves: its flash view gets the app's FlashSwitchListener. */
package com.dtf.face.ocr.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.dtf.face.ocr.R;

import elnedor.FlashSwitchListener;

public class OcrTakePhotoActivity extends Activity {
    public boolean flashOn;
    public CameraView cameraView;

    public static void setFlashOn(OcrTakePhotoActivity activity, boolean on) {
        activity.flashOn = on;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dtf_ocr_take_photo);
        cameraView = new CameraView(this);
        ((FrameLayout) findViewById(R.id.ocr_camera_container)).addView(cameraView);
        findViewById(R.id.ocr_close_shark_img).setOnClickListener(new FlashSwitchListener(this));
    }
}
