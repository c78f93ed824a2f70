// Stand-in for the Google Mobile Ads banner view (com.google.android.gms.ads.AdView).
// A plain stand-in that never fills: loadAd requests nothing and the banner stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * An empty banner container that can be placed in layout XML. No ad is ever requested, so it has
 * no child views and the listener is never called.
 */
public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Requests nothing: the stand-in has no ad source, so the banner stays empty. */
    public void loadAd(AdRequest request) {
    }

    /** Accepted and not kept: with no ad ever loading, there is no event to report. */
    public void setAdListener(AdListener listener) {
    }
}
