// Stand-in for com.google.android.gms.ads.internal.util.v_2 (an internal helper of the Google
// Mobile Ads SDK): a(attrs, mode) sets the window's display-cutout mode.
package com.google.android.gms.ads.internal.util;

import android.view.WindowManager;

public class v_2 {

    private v_2() {
    }

    public static void a(WindowManager.LayoutParams attrs, int mode) {
        attrs.layoutInDisplayCutoutMode = mode;
    }
}
