/*
 * Declares the host services the shared code relies on. ErrorReporter shows its messages through
 * showMessage, and AdConfig values reach the host through setupAds and scheduleAd.
 */
package app.core;

import browse.MapEntry;

import com.badlogic.gdx.Input;

/**
 * Host services the shared code calls for ads, consent, dialogs, logging, exit and store access.
 * Each target supplies its own implementation.
 */
public interface Platform {

    /**
     * Single-method callback that applyConfig is given and that receives a string message.
     */
    interface Callback2 {

        void onCalled(String msg);
    }

    MapEntry getAdSdk();

    void hideBanner();

    void applyConfig(Callback2 callback);
    
    boolean isNetworkAvailable();
    
    void openStorePage();

    void setupAds(AdConfig adConfig, AdCompletion completion);

    void hideKeyboard();

    int getReservedHeight();
    
    void scheduleAd(int seconds, AdConfig config);

    void showMessage(String message);
    
    void refresh();

    /**
     * The three text-input methods take the same arguments, and the libGDX TextInputListener
     * passed in is where the entered text or a cancel is delivered.
     */
    void requestPasswordInput(Input.TextInputListener listener, String title, String text, String hint, int type);

    void showBanner();

    void getTextInput(Input.TextInputListener listener, String title, String text, String hint, int type);

    void showTextInput(Input.TextInputListener listener, String title, String text, String hint, int type);

    String getPlatformName();

    void openStore(String pkg);

    boolean isInstalled(String pkg);

    void log(String message);

    void logError(String message);

    void report(String message);

    void exitApp();

    void showExitConfirm(String message);
}
