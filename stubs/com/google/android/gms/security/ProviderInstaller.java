// Stand-in for com.google.android.gms.security.ProviderInstaller (Google Play services base): it
// updates the device's security provider through Play services. There are no Play services here;
// the platform's own provider is kept, so installIfNeeded has nothing to do.
package com.google.android.gms.security;

import android.content.Context;

public class ProviderInstaller {

    private ProviderInstaller() {
    }

    public static void installIfNeeded(Context context) {
        if (context == null) throw new IllegalArgumentException("Context must not be null");
    }
}
