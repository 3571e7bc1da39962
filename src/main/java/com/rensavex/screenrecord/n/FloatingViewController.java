package com.rensavex.screenrecord.n;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.rensavex.R;
import com.rensavex.common.base.Logger;
import com.rensavex.common.vdi.ActivityCall;
import com.rensavex.vdi.VdiActivity;

/**
 * Owns the floating tip window. Its voice button mutes or speaks the tip through voiceListener,
 * and its back button brings the VDI screen back to the front.
 */
public class FloatingViewController implements FloatingView.OnVoiceClickListener, FloatingView.OnBackClickListener {
    public TtsHelper.VoiceListener voiceListener;
    public FloatingView floatingView;
    public boolean muted;

    public boolean canDrawOverlays(Context context) {
        return context != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context));
    }

    /**
     * True when the window exists and may be drawn.
     */
    public boolean canShow(ActivityCall activityCall) {
        return floatingView != null && canDrawOverlays(activityCall.getContext());
    }

    public boolean checkFloatingPermission(ActivityCall activityCall) {
        return canDrawOverlays(activityCall.getContext());
    }

    /**
     * Like checkFloatingPermission, and builds the window when the permission is already held.
     */
    public boolean hasFloatingPermission(ActivityCall activityCall) {
        Context context = activityCall.getContext();
        if (!canDrawOverlays(context)) {
            return false;
        }
        if (floatingView == null) {
            createFloatingView(context);
        }
        return true;
    }

    /** Builds the window, its buttons answered by this controller. */
    public void createFloatingView(Context context) {
        floatingView = new FloatingView(context.getApplicationContext(), R.layout.ss_window_floating);
        floatingView.setListener(voiceListener);
        floatingView.setOnVoiceClickListener(this);
        floatingView.setOnBackClickListener(this);
    }

    public void removeFloatingView() {
        FloatingView view = floatingView;
        if (view != null && view.added && view.windowManager != null) {
            try {
                view.windowManager.removeView(view);
            } catch (Exception e) {
                Logger.e("FloatingViewController", "removeView failed:" + e);
            }
        }
        if (view != null) {
            view.added = false;
        }
    }

    @Override
    public void onVoiceClick(FloatingView view) {
        muted = !muted;
        view.voiceButton.setSelected(muted);
        if (view.voiceListener != null) {
            view.voiceListener.onVoiceClick(muted, String.valueOf(view.tipText.getText()));
        }
    }

    @Override
    public void onBackClick(FloatingView view) {
        Intent intent = new Intent(view.appContext, VdiActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        view.appContext.startActivity(intent);
    }
}
