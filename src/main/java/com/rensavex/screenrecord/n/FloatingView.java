/*
 * Inflates the given layout into this LinearLayout and keeps the tip, voice button, result panel
 * and back button, found by id, in public fields. The two click setters forward each click with
 * this view as the argument, so a single handler can read the tip text and other fields of the
 * view that was clicked. refreshLayout copies the style's text size, colour and padding onto the
 * tip and the voice button, then asks for a new layout. Nothing here sets added, windowManager or
 * layoutParams.
 */
package com.rensavex.screenrecord.n;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensavex.R;
import com.rensavex.common.utils.ValueUtils;

/**
 * The floating tip window shown over the target app while recording: a voice button, the tip
 * (icon and text), and the result panel with a button back to the VDI screen.
 */
public class FloatingView extends LinearLayout {
    public interface OnVoiceClickListener {
        void onVoiceClick(FloatingView view);
    }

    public interface OnBackClickListener {
        void onBackClick(FloatingView view);
    }

    /**
     * Read before removeView and updateViewLayout, so neither runs on a view that is not in the
     * window.
     */
    public boolean added;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public FloatingButtonStyle style = new FloatingButtonStyle();
    public Context appContext;
    public LinearLayout tipLayout;
    public ImageView tipIcon;
    public TextView tipText;
    public ImageView voiceButton;
    public LinearLayout resultLayout;
    public TextView resultText;
    public View backButton;
    public TtsHelper.VoiceListener voiceListener;

    public FloatingView(Context appContext, int layout) {
        super(appContext);
        this.appContext = appContext;
        // attachToRoot true puts the inflated views under this view, so the lookups below search
        // them; an id missing from the layout leaves its field null.
        LayoutInflater.from(appContext).inflate(layout, this, true);
        voiceButton = findViewById(R.id.voiceButton);
        tipLayout = findViewById(R.id.tipLayout);
        tipIcon = findViewById(R.id.tipIcon);
        tipText = findViewById(R.id.tipText);
        resultLayout = findViewById(R.id.resultLayout);
        resultText = findViewById(R.id.resultText);
        backButton = findViewById(R.id.backButton);
    }

    public void setListener(TtsHelper.VoiceListener listener) {
        voiceListener = listener;
    }

    public void setOnVoiceClickListener(OnVoiceClickListener listener) {
        voiceButton.setOnClickListener(v -> listener.onVoiceClick(this));
    }

    public void setOnBackClickListener(OnBackClickListener listener) {
        backButton.setOnClickListener(v -> listener.onBackClick(this));
    }

    /**
     * Applies style to the tip and the voice button.
     */
    public void refreshLayout() {
        tipText.setTextSize(style.textSize);
        // textColor must be a string parseColor accepts, such as "#RRGGBB"; otherwise this throws
        // IllegalArgumentException.
        tipText.setTextColor(Color.parseColor(style.textColor));
        int padding = dp2px(style.buttonPadding);
        voiceButton.setPadding(padding, padding, padding, padding);
        requestLayout();
    }

    public void expandTip() {
        tipLayout.setVisibility(VISIBLE);
    }

    public int dp2px(float dp) {
        // Math.round turns the float from ValueUtils into whole pixels, so 10.5 becomes 11.
        return Math.round(ValueUtils.dp2px(appContext, dp));
    }
}
