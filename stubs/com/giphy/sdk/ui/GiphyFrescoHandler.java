/*
 * Stand-in for the Giphy picker (com.giphy.sdk:ui, not served; there is no Giphy server here).
 */
package com.giphy.sdk.ui;

import com.facebook.imagepipeline.core.ImagePipelineConfig;

import okhttp3.OkHttpClient;

public interface GiphyFrescoHandler {
    void handle(ImagePipelineConfig.Builder builder);

    void handle(OkHttpClient.Builder builder);
}
