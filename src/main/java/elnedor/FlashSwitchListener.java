/*
 * Toggles the photo activity's flash on click by flipping its flag, passing the new state to the
 * camera view, then updating the indicator icon to match.
 */
package elnedor;

import android.view.View;
import android.widget.ImageView;

import com.dtf.face.ocr.R;
import com.dtf.face.ocr.ui.OcrTakePhotoActivity;

public class FlashSwitchListener implements View.OnClickListener {

    public final OcrTakePhotoActivity activity;

    @Override
    public void onClick(View v) {
        // The flag is flipped first because the next two steps read activity.flashOn.
        OcrTakePhotoActivity.setFlashOn(activity, !activity.flashOn);
        //设置闪光灯
        activity.cameraView.enableTakePhotoFlash(activity.flashOn);
        ImageView shark = activity.findViewById(R.id.ocr_close_shark_img);
        // If the layout has no such image, only the icon update is skipped.
        if (shark != null)
            shark.setImageResource(activity.flashOn ? R.mipmap.dtf_ocr_open_shark : R.mipmap.dtf_ocr_close_shark);
    }

    public FlashSwitchListener(OcrTakePhotoActivity activity) {
        this.activity = activity;
    }
}
