/*
 * Robolectric tests of three host pieces. The face-detect test creates its module by class name
 * through VdiHarness's host and reads callbacks in arrival order from app.callbacks, so indexes 0,
 * 1 and 2 belong to init, the first verify and the second verify. The other two tests build their
 * activities with Robolectric and check state right after setup or after clicks.
 */
package com.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.dtf.face.ocr.R;
import com.dtf.face.ocr.ui.OcrTakePhotoActivity;
import com.quadetra.wfr.wxapi.WXEntryActivity;
import com.rensavex.testing.VdiHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.dcloud.feature.uniapp.common.UniModule;

import static org.robolectric.Shadows.shadowOf;

/** The face-detect uni-app module, the share host's WeChat callback and the OCR flash switch. */
@RunWith(RobolectricTestRunner.class)
public class HostModulesTest {

    @Test
    public void faceDetectInitsGivesMetaInfoAndVerifies() throws Exception {
        VdiHarness app = new VdiHarness();
        UniModule face = app.host.createModule("com.example.rrz_facedetectplugin.RRZFaceDetect");
        app.host.call(face, "init", null, app.callbacks::add);
        assertEquals("", app.callbacks.get(0));
        // getMetaInfo returns its JSON string directly, so no callback is passed.
        String meta = (String) app.host.call(face, "getMetaInfo", null, null);
        assertEquals("android", JSONObject.parseObject(meta).getString("deviceType"));

        // With a certifyId, verify answers code 1000 and a face image as a PNG data URI.
        app.host.call(face, "verify", "{\"certifyId\":\"c-1\"}", app.callbacks::add);
        JSONObject verified = (JSONObject) app.callbacks.get(1);
        assertEquals(1000, verified.getIntValue("code"));
        assertTrue(verified.getString("face_base64").startsWith("data:image/png;base64,iVBOR"));

        // Without certifyId the answer still has the face_base64 key, but its value is null.
        app.host.call(face, "verify", "{}", app.callbacks::add);
        JSONObject failed = (JSONObject) app.callbacks.get(2);
        assertTrue(failed.containsKey("face_base64"));
        assertNull(failed.get("face_base64"));
    }

    @Test
    public void theShareHostsWeChatCallbackStarts() {
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // Only checks that the callback activity finishes itself during setup.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theFlashSwitchTurnsTheFlashOnAndOff() {
        OcrTakePhotoActivity activity = Robolectric.buildActivity(OcrTakePhotoActivity.class).setup().get();
        ImageView flash = activity.findViewById(R.id.ocr_close_shark_img);
        // The first click turns on the activity flag and the camera view flash and swaps in the
        // open icon; the second click reverses all three.
        flash.performClick();
        assertTrue(activity.flashOn);
        assertTrue(activity.cameraView.flashEnabled);
        assertEquals(R.mipmap.dtf_ocr_open_shark, shadowOf(flash.getDrawable()).getCreatedFromResId());
        flash.performClick();
        assertEquals(false, activity.flashOn);
        assertEquals(false, activity.cameraView.flashEnabled);
        assertEquals(R.mipmap.dtf_ocr_close_shark, shadowOf(flash.getDrawable()).getCreatedFromResId());
    }
}
