// Stand-in for the Google Mobile Ads request (com.google.android.gms.ads.AdRequest).
// A plain stand-in that never fills: a request carries nothing, because nothing is ever asked for.
package com.google.android.gms.ads;

/**
 * An ad request as the callers build it. Nothing is sent anywhere, so it holds no settings.
 */
public class AdRequest {

    private AdRequest() {
    }

    /** Builds an AdRequest; test devices are accepted and have no effect, as no ad is loaded. */
    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
