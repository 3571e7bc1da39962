/*
 * Wraps a TextToSpeech held in textToSpeech, which this class never creates; InitListener sets the
 * Chinese locale once the engine reports success. speak ignores null or empty text. stop and
 * shutdown do nothing without an engine, and shutdown drops the reference so later calls become
 * no-ops.
 */
package com.rensavex.screenrecord.n;

import android.speech.tts.TextToSpeech;

import com.rensavex.common.base.Logger;

import java.util.Locale;

/**
 * Speaks the recording tips.
 */
public class TtsHelper {
    public interface VoiceListener {
        /** stop true stops the speech; false speaks text. */
        void onVoiceClick(boolean stop, String text);
    }

    public TextToSpeech textToSpeech;

    public class InitListener implements TextToSpeech.OnInitListener {
        @Override
        public void onInit(int status) {
            if (status == TextToSpeech.SUCCESS) {
                textToSpeech.setLanguage(Locale.CHINESE);
            }
            Logger.d("TTSHelper", "init:" + status);
        }
    }

    public void speak(String text) {
        if (textToSpeech == null || text == null || text.isEmpty()) {
            return;
        }
        // QUEUE_FLUSH cuts off any tip still being spoken; "tip" is the utterance id.
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "tip");
    }

    public void stop() {
        if (textToSpeech != null) {
            textToSpeech.stop();
        }
    }

    public void shutdown() {
        if (textToSpeech != null) {
            textToSpeech.shutdown();
            textToSpeech = null;
        }
    }
}
