/*
 * Stand-in for NSFWDetector (not served; there is no model here): every image is answered
 * "not NSFW" with score 0, on the main looper.
 */
package com.nipunru.nsfwdetector;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public final class NSFWDetector {
    public static final NSFWDetector INSTANCE = new NSFWDetector();

    private NSFWDetector() {
    }

    public void isNSFW(Bitmap bitmap, float confidenceThreshold,
                       Function3<? super Boolean, ? super Float, ? super Bitmap, Unit> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.invoke(false, 0f, bitmap));
    }
}
