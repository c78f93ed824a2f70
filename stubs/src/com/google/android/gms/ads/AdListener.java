// Stand-in for the Google Mobile Ads listener (com.google.android.gms.ads.AdListener).
// A plain stand-in that never fills: the ad stand-ins never call these methods.
package com.google.android.gms.ads;

/**
 * Ad event callbacks; every method does nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
