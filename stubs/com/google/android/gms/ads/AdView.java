// Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads SDK): a banner view. No ad
// network is reached: loadAd fills the view with a blank ad of the set size and then, on the main
// looper as the real SDK does, reports it loaded and shown (impression) to the listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || adListener == null) return;
                if (adSize == null || adUnitId == null || adUnitId.trim().isEmpty()) {
                    adListener.onAdFailedToLoad(new LoadAdError(1, "Invalid request: ad size and ad unit id must be set"));
                    return;
                }
                adListener.onAdLoaded();
                if (getVisibility() == VISIBLE) adListener.onAdImpression();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adSize == null) {
            setMeasuredDimension(0, 0);
        } else {
            setMeasuredDimension(adSize.getWidthInPixels(getContext()), adSize.getHeightInPixels(getContext()));
        }
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
