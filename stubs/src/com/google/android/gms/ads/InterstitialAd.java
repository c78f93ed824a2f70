// Stand-in for the Google Mobile Ads full-screen ad (com.google.android.gms.ads.InterstitialAd).
// A plain stand-in that never fills: isLoaded() is always false, so callers take their no-ad path.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad that never loads. loadAd requests nothing, isLoaded() answers false and show()
 * has nothing to show.
 */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    /** Accepted and not kept: no ad unit is ever asked for. */
    public void setAdUnitId(String adUnitId) {
    }

    /** Accepted and not kept: with no ad ever loading, there is no event to report. */
    public void setAdListener(AdListener listener) {
    }

    /** Requests nothing. */
    public void loadAd(AdRequest request) {
    }

    /** Always false: nothing is ever loaded. */
    public boolean isLoaded() {
        return false;
    }

    /** Nothing is loaded, so nothing is shown. */
    public void show() {
    }
}
