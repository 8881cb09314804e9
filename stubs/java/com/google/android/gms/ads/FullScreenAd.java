// Part of the Google Mobile Ads stand-in (see StandIn): what a filled full-screen ad does when shown.
// The stand-in shows nothing on screen: it reports the ad as shown, paid and dismissed, in that order.
package com.google.android.gms.ads;

public abstract class FullScreenAd {
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    protected void showAd(Runnable reward) {
        StandIn.post(() -> {
            FullScreenContentCallback callback = fullScreenContentCallback;
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
            }
            if (reward != null) {
                reward.run();
            }
            if (onPaidEventListener != null) {
                onPaidEventListener.onPaidEvent(StandIn.paidValue());
            }
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }

    protected static <T> void deliver(AdLoadCallback<T> callback, T filled) {
        StandIn.post(() -> {
            if (StandIn.fills()) {
                callback.onAdLoaded(filled);
            } else {
                callback.onAdFailedToLoad(StandIn.noFill());
            }
        });
    }
}
