package app.core;

/**
 * Told once when the interstitial shown before a map has finished, or at once when no ad is shown.
 */
public interface AdCompletion {

    void onComplete();
}
