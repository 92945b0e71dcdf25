// Stand-in for the Facebook Audience Network interstitial listener (the SDK is not served here).
// a(Ad) loaded, a(Ad, AdError) failed, b(Ad) clicked, c(Ad) impression, d(Ad) displayed, e(Ad) dismissed.
package com.facebook.ads;

public interface InterstitialAdListener {
    void a(Ad ad);

    void a(Ad ad, AdError adError);

    void b(Ad ad);

    void c(Ad ad);

    void d(Ad ad);

    void e(Ad ad);
}
