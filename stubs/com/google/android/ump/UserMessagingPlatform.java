// Stand-in for com.google.android.ump.UserMessagingPlatform (User Messaging Platform): the consent
// information and forms. The consent form, when required, is a dialog ("Consent form") that the
// user closes with one of its choices or back; it is then dismissed with no error and a required
// consent counts as given. A form that is not required is dismissed at once on the main looper.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform {

    private static ConsentInformation consentInformation;

    private UserMessagingPlatform() {
    }

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (consentInformation == null) consentInformation = new ConsentInformation();
        return consentInformation;
    }

    public static void loadAndShowConsentFormIfRequired(final Activity activity, final ConsentForm.OnConsentFormDismissedListener listener) {
        final ConsentInformation info = getConsentInformation(activity);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!info.isConsentFormNeeded()) {
                    listener.onConsentFormDismissed(null);
                    return;
                }
                showForm(activity, new Runnable() {
                    @Override
                    public void run() {
                        info.setConsentGiven();
                        listener.onConsentFormDismissed(null);
                    }
                });
            }
        });
    }

    public static void showPrivacyOptionsForm(final Activity activity, final ConsentForm.OnConsentFormDismissedListener listener) {
        final ConsentInformation info = getConsentInformation(activity);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (info.getPrivacyOptionsRequirementStatus() != ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
                    listener.onConsentFormDismissed(new FormError(3, "Privacy options form is not required"));
                    return;
                }
                showForm(activity, new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsentFormDismissed(null);
                    }
                });
            }
        });
    }

    /** The consent form on the screen; dismissed runs when the user has closed it. */
    private static void showForm(Activity activity, final Runnable dismissed) {
        new AlertDialog.Builder(activity)
                .setTitle("Consent form")
                .setMessage("This app asks for your consent to use your personal data to show personalised ads.")
                .setPositiveButton("Consent", null)
                .setNegativeButton("Do not consent", null)
                .setOnDismissListener(dialog -> dismissed.run())
                .show();
    }
}
