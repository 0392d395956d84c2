// Stand-in for com.google.android.ump.ConsentInformation (User Messaging Platform): the device's
// consent state. There is no consent server: an update request succeeds on the main looper, and
// consent and a privacy options entry are required where the user is in the EEA, as the service
// decides it: the country of the mobile network the device is on, or the EEA debug geography.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ConsentInformation {

    public enum PrivacyOptionsRequirementStatus {
        UNKNOWN, NOT_REQUIRED, REQUIRED
    }

    public interface OnConsentInfoUpdateSuccessListener {

        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {

        void onConsentInfoUpdateFailure(FormError formError);
    }

    /** The EEA: the EU's countries, Iceland, Liechtenstein and Norway. */
    private static final List<String> EEA = Arrays.asList("at", "be", "bg", "hr", "cy", "cz", "dk", "ee", "fi", "fr",
            "de", "gr", "hu", "ie", "it", "lv", "lt", "lu", "mt", "nl", "pl", "pt", "ro", "sk", "si", "es", "se",
            "is", "li", "no");

    private PrivacyOptionsRequirementStatus privacyOptionsRequirementStatus = PrivacyOptionsRequirementStatus.UNKNOWN;
    private boolean consentRequired;
    private boolean consentGiven;

    ConsentInformation() {
    }

    public void requestConsentInfoUpdate(final Activity activity, final ConsentRequestParameters params,
            final OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ConsentDebugSettings debug = params.getConsentDebugSettings();
                int geography = debug == null ? ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_DISABLED : debug.getDebugGeography();
                TelephonyManager telephony = activity.getApplicationContext().getSystemService(TelephonyManager.class);
                String country = telephony == null ? null : telephony.getNetworkCountryIso();
                consentRequired = geography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA
                        || (geography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_DISABLED
                                && country != null && EEA.contains(country.toLowerCase(Locale.ROOT)));
                privacyOptionsRequirementStatus = consentRequired
                        ? PrivacyOptionsRequirementStatus.REQUIRED
                        : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
                onSuccess.onConsentInfoUpdateSuccess();
            }
        });
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return privacyOptionsRequirementStatus;
    }

    boolean isConsentFormNeeded() {
        return consentRequired && !consentGiven;
    }

    void setConsentGiven() {
        consentGiven = true;
    }

    public void reset() {
        privacyOptionsRequirementStatus = PrivacyOptionsRequirementStatus.UNKNOWN;
        consentRequired = false;
        consentGiven = false;
    }
}
