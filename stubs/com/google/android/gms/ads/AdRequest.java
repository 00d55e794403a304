/*
 * Stand-in for the Google Mobile Ads SDK, an ad service that is not rebuilt here. No ad ever
 * arrives: nothing loads, and no listener is ever called back.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        /**
         * Ignores the ID; the SDK records test devices.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
