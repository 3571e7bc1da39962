/*
 * Stand-in of the face-verification SDK (com.alipay.face.api), which no registry serves; it
 * verifies no face. verify answers 1000 with a placeholder face picture for a certifyId, and 2006
 * without a picture when there is none.
 */
package com.alipay.face.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.util.Map;

public class ZIMFacadeBuilder {
    public static final int CODE_SUCCESS = 1000;
    public static final int CODE_NO_CERTIFY_ID = 2006;

    public static ZIMFacadeBuilder create(Context context) {
        return new ZIMFacadeBuilder();
    }

    public void verify(String certifyId, boolean useMsgBox, Map<String, String> config, ZIMCallback callback) {
        ZIMResponse response = new ZIMResponse();
        if (certifyId == null || certifyId.isEmpty()) {
            response.code = CODE_NO_CERTIFY_ID;
        } else {
            response.code = CODE_SUCCESS;
            Bitmap face = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            face.eraseColor(Color.LTGRAY);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            face.compress(Bitmap.CompressFormat.PNG, 100, out);
            response.bitmap = out.toByteArray();
        }
        callback.response(response);
    }
}
