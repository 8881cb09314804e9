// Stand-in for the Google Mobile Ads SDK's InitializationStatus (see ads.StandIn).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
