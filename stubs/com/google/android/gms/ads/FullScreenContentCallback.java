// Stand-in for com.google.android.gms.ads.FullScreenContentCallback (Google Mobile Ads SDK): the
// shown, failed-to-show and dismissed events of a full-screen ad, called on the main thread.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
