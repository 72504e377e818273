/*
 * Stand-in for TranslateAPI (not served; there is no translation server here): it answers with
 * the text as given, or fails on an empty one, on the main looper.
 */
package com.mannan.translateapi;

import android.os.Handler;
import android.os.Looper;

public class TranslateAPI {
    private final String text;

    public TranslateAPI(String langFrom, String langTo, String text) {
        this.text = text;
    }

    public void setTranslateListener(TranslateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (text == null || text.trim().isEmpty()) {
                listener.onFailure("Nothing to translate");
            } else {
                listener.onSuccess(text);
            }
        });
    }

    public interface TranslateListener {
        void onSuccess(String translatedText);

        void onFailure(String errorText);
    }
}
