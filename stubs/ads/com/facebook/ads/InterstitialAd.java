// Stand-in for the Facebook Audience Network interstitial (the SDK is not served here): no ad ever
// loads; a load reports an AdError to the listener.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /* Load: there is no ad to fill. */
    public void a() {
        if (listener != null)
            listener.a(this, new AdError(1001, "No fill"));
    }

    /* Is loaded. */
    public boolean b() {
        return false;
    }

    /* Show. */
    public boolean c() {
        return false;
    }
}
