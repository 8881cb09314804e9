// Stand-in for the Google Mobile Ads SDK's RewardItem (see ads.StandIn).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    int getAmount();

    String getType();
}
