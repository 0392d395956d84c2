// Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads SDK): the banner's load
// and impression events, called on the main thread.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdImpression() {
    }
}
