/*
 * Stand-in for Google Mobile Ads (an ad service, not rebuilt): there is no ad server here.
 */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
