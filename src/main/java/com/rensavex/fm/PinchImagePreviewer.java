/*
 * Adds a full-size ImageView to the container, fills it with the image and lets pinch gestures
 * zoom it. Glide is reached only through reflection, so the class works without Glide on the
 * classpath. If the flag says Glide is absent or any reflective step throws, the file is decoded
 * with BitmapFactory instead. preview returns true in every case.
 */
package com.rensavex.fm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rensavex.common.base.Logger;

import java.io.File;

/**
 * Shows an image in the container, zoomed by pinching. Glide loads it where GlideAvailability
 * finds Glide; otherwise the file is decoded here.
 */
public class PinchImagePreviewer implements FilePreviewer {

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean preview(Context context, File file, ViewGroup container) {
        ImageView imageView = new ImageView(context);
        // The MATRIX scale type draws through the image matrix that onScale keeps updating; the
        // image starts unscaled at the top-left.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (!GlideAvailability.glideAvailable || !loadWithGlide(context, file, imageView)) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
        }
        Matrix matrix = new Matrix();
        ScaleGestureDetector detector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector d) {
                        // Each step multiplies the accumulated scale around the pinch focus, so
                        // two steps of 1.1 give 1.21; there is no lower or upper limit.
                        matrix.postScale(d.getScaleFactor(), d.getScaleFactor(), d.getFocusX(), d.getFocusY());
                        imageView.setImageMatrix(matrix);
                        return true;
                    }
                });
        imageView.setOnTouchListener((v, event) -> detector.onTouchEvent(event));
        return true;
    }

    private static boolean loadWithGlide(Context context, File file, ImageView imageView) {
        try {
            Class<?> glide = Class.forName("com.bumptech.glide.Glide");
            Object manager = glide.getMethod("with", Context.class).invoke(null, context);
            Object request = manager.getClass().getMethod("load", File.class).invoke(manager, file);
            request.getClass().getMethod("into", ImageView.class).invoke(request, imageView);
            return true;
        } catch (Exception e) {
            Logger.e("PinchImagePreviewer", "glide load failed:" + e);
            return false;
        }
    }
}
