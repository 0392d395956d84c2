// Stand-in for com.google.android.gms.ads.initialization.InitializationStatus (Google Mobile Ads
// SDK): the adapters' start-up states; no member of it is read.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
