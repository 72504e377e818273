/*
 * Stand-in for Google Mobile Ads (an ad service, not rebuilt): there is no ad server here.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
