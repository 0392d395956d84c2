// Stand-in for com.google.android.gms.ads.interstitial.InterstitialAd (Google Mobile Ads SDK): a
// full-screen ad. No ad network is reached: load hands over a blank ad, and show reports it shown
// and then dismissed, each on the main looper as the real SDK does. An ad shows once.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final String adUnitId;
    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    private InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, final String adUnitId, AdRequest request, final InterstitialAdLoadCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId == null || adUnitId.trim().isEmpty() || request == null) {
                    callback.onAdFailedToLoad(new LoadAdError(1, "Invalid request: ad unit id and request must be set"));
                    return;
                }
                callback.onAdLoaded(new InterstitialAd(adUnitId));
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    /**
     * The activity is ignored and nothing is drawn; unlike the real SDK, where dismissal waits for
     * the user to close the ad, this stub reports it dismissed on the next main-looper turn after
     * showing.
     */
    public void show(Activity activity) {
        final boolean again = shown;
        shown = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                FullScreenContentCallback callback = fullScreenContentCallback;
                if (callback == null) return;
                if (again) {
                    callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown"));
                    return;
                }
                callback.onAdShowedFullScreenContent();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAdDismissedFullScreenContent();
                    }
                });
            }
        });
    }
}
