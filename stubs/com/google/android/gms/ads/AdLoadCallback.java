/*
 * Stand-in for Google Mobile Ads (an ad service, not rebuilt): there is no ad server here.
 */
package com.google.android.gms.ads;

public abstract class AdLoadCallback<T> {
    public void onAdLoaded(T ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
