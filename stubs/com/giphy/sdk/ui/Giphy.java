/*
 * Stand-in for the Giphy picker (com.giphy.sdk:ui, not served; there is no Giphy server here).
 */
package com.giphy.sdk.ui;

import android.content.Context;

public final class Giphy {
    public static final Giphy INSTANCE = new Giphy();

    private Giphy() {
    }

    /** Accepted: the picker here asks for a GIF id and needs no set-up. */
    public void configure(Context context, String apiKey, boolean verificationMode, long frescoDiskCacheSize,
                          GiphyFrescoHandler frescoHandler) {
    }
}
