/*
 * Holds process-wide screen capture state in static fields. startRecord turns the permission
 * result into a MediaProjection and mirrors the display into an ImageReader scaled by
 * resolutionScale. It then starts a self-reposting task on its own HandlerThread that takes the
 * newest image, compresses it to JPEG and hands it to recordControl. stopRecord tears down the
 * thread, display, reader and projection, stops ScreenRecordService and posts the final state.
 * resolutionScale is read once at start, while frameRate is read on every loop.
 */
package com.rensavex.screenrecord.encode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;

import androidx.lifecycle.MutableLiveData;

import com.rensavex.common.base.Logger;
import com.rensavex.screenrecord.RecordState;
import com.rensavex.screenrecord.record.ScreenRecordService;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * The one screen capture of the process: a MediaProjection mirrored into an ImageReader, frameRate
 * frames a second compressed to JPEG and handed to recordControl.
 */
public class MediaRecordHolder {
    private static final String TAG = "MediaRecordHolder";
    /**
     * A single shared RecordState is changed in place and posted again, so observers receive the
     * same instance each time.
     */
    public static RecordState recordState = new RecordState();
    public static MutableLiveData<RecordState> stateLiveData = new MutableLiveData<>();
    public static ResultCallback resultCallback;
    /**
     * Frames per second of the capture loop; the delay computation treats any value below 1 as 1.
     */
    public static int frameRate = 10;
    public static double resolutionScale = 1;
    /**
     * While this is null, frames are taken and dropped, but the loop keeps running.
     */
    public static FrameOutput recordControl;

    public static MediaProjection projection;
    public static VirtualDisplay virtualDisplay;
    public static ImageReader imageReader;
    public static HandlerThread captureThread;
    public static Handler captureHandler;

    public static void startRecord(Context context, int resultCode, Intent data, ResultCallback callback) {
        resultCallback = callback;
        try {
            MediaProjectionManager manager =
                    (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            // Exceptions from the permission result are folded into the null case, so the callback
            // reports a single failure path.
            projection = manager.getMediaProjection(resultCode, data);
        } catch (Exception e) {
            Logger.e(TAG, "getMediaProjection failed:" + e);
            projection = null;
        }
        if (projection == null) {
            callback.onResult(false, "no media projection");
            return;
        }
        // All capture work and the projection's stop callback run on this thread, off the main
        // thread.
        captureThread = new HandlerThread("ScreenCapture");
        captureThread.start();
        captureHandler = new Handler(captureThread.getLooper());
        projection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                Logger.i(TAG, "media projection stopped");
            }
        }, captureHandler);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The scaled screen size is floored and kept at least 1; 1080x2340 at scale 0.5 gives
        // 540x1170.
        int width = Math.max(1, (int) (metrics.widthPixels * resolutionScale));
        int height = Math.max(1, (int) (metrics.heightPixels * resolutionScale));
        // Holds two images; acquireLatestImage below discards older ones so the reader does not
        // fill up.
        imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        virtualDisplay = projection.createVirtualDisplay("vdisr", width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, captureHandler);
        captureHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null reader means stopRecord has already run, so the task ends without
                // reposting.
                ImageReader reader = imageReader;
                if (reader == null) {
                    return;
                }
                byte[] frame;
                try {
                    frame = takeFrame(reader);
                } catch (IllegalStateException e) {
                    return; // closed by stopRecord
                }
                if (frame != null && recordControl != null) {
                    recordControl.sendFrame(frame);
                }
                // The delay is 1000 / frameRate ms by integer division, so 10 gives 100 ms and 3
                // gives 333 ms. Capture time adds to it, so the real rate runs a little lower.
                captureHandler.postDelayed(this, 1000L / Math.max(1, frameRate));
            }
        });
        callback.onResult(true, "ok");
    }

    public static byte[] takeFrame(ImageReader reader) {
        Image image = reader.acquireLatestImage();
        if (image == null) {
            return null;
        }
        try {
            Image.Plane plane = image.getPlanes()[0];
            ByteBuffer buffer = plane.getBuffer();
            // Rows may be padded. rowStride over pixelStride gives the padded width in pixels; for
            // example, 4352 / 4 gives 1088 for a 1080-wide image. That bitmap is filled, then
            // cropped to the real width.
            int rowPixels = plane.getRowStride() / plane.getPixelStride();
            Bitmap padded = Bitmap.createBitmap(rowPixels, image.getHeight(), Bitmap.Config.ARGB_8888);
            padded.copyPixelsFromBuffer(buffer);
            Bitmap bitmap = Bitmap.createBitmap(padded, 0, 0, image.getWidth(), image.getHeight());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // JPEG at quality 80; the finally block closes the image so the reader can deliver the
            // next one.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return out.toByteArray();
        } finally {
            image.close();
        }
    }

    /**
     * Ends the capture and its service; errCode 0 is a success (status 4), any other a failure
     * (status 5). The state is posted to stateLiveData.
     */
    public static void stopRecord(Context context, int errCode, String errMsg) {
        Logger.i(TAG, "stopRecord:" + errCode + "," + errMsg);
        // quitSafely lets a frame task that is already due finish, and discards the pending
        // delayed repost.
        if (captureThread != null) {
            captureThread.quitSafely();
            captureThread = null;
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        if (projection != null) {
            projection.stop();
            projection = null;
        }
        if (context != null) {
            context.stopService(new Intent(context, ScreenRecordService.class));
        }
        // Status 4 for errCode 0, 5 for any other code; postValue allows this call from any
        // thread.
        recordState.status = errCode == 0 ? 4 : 5;
        recordState.errCode = errCode;
        recordState.errMsg = errMsg;
        stateLiveData.postValue(recordState);
    }
}
