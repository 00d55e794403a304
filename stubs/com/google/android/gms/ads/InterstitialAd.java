/*
 * Stand-in for the Google Mobile Ads SDK, an ad service that is not rebuilt here. No ad ever
 * arrives: nothing loads, and no listener is ever called back.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    /**
     * Ignores the ID, which the SDK keeps for requests.
     */
    public void setAdUnitId(String adUnitId) {
    }

    /** Requests an ad that never arrives; the listener is not called. */
    public void loadAd(AdRequest request) {
    }

    /** No ad event ever happens, so the listener is never called. */
    public void setAdListener(AdListener listener) {
    }

    /** Always false: no ad is ever loaded. */
    public boolean isLoaded() {
        return false;
    }

    /** Nothing to show. */
    public void show() {
    }
}
