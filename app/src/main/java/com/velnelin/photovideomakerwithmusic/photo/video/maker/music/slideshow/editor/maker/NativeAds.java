/*
 * Holds one native ad and a loaded flag that only moves from false to true. Its setters are
 * package-private, so only code in this package can fill a slot.
 */
package com.velnelin.photovideomakerwithmusic.photo.video.maker.music.slideshow.editor.maker;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class NativeAds {
    private UnifiedNativeAd nativeAppAd;
    private boolean isUnifiedNativeAppAdLoaded = false;

    public boolean isUnifiedNativeAppAdLoaded() {
        return isUnifiedNativeAppAdLoaded;
    }

    void setUnifiedNativeAppAdLoaded() {
        isUnifiedNativeAppAdLoaded = true;
    }

    public UnifiedNativeAd getUnifiedNativeAppAd() {
        return nativeAppAd;
    }

    void setUnifiedNativeAppAd(UnifiedNativeAd ad) {
        this.nativeAppAd = ad;
    }
}
