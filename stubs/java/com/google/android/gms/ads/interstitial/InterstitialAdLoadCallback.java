// Stand-in for the Google Mobile Ads SDK's InterstitialAdLoadCallback (see ads.StandIn).
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {
}
