/*
 * Stand-in for the Google Mobile Ads SDK, an ad service that is not rebuilt here. No ad ever
 * arrives: nothing loads, and no listener is ever called back.
 */
package com.google.android.gms.ads.formats;

/**
 * Keeps no ad methods, unlike the SDK's class.
 */
public abstract class UnifiedNativeAd {

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
