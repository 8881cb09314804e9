// Stand-in for the Google Mobile Ads SDK's AdLoader (see StandIn): native ads fill only when a test
// has set it; a filled ad carries a plain headline, body, call to action and icon.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAd(AdRequest request) {
        StandIn.post(() -> {
            if (StandIn.fills()) {
                builder.onLoaded.onNativeAdLoaded(new NativeAd("Test ad: " + builder.adUnitId,
                        "A stand-in native ad.", "Install", new ColorDrawable(Color.rgb(0, 121, 107))));
            } else if (builder.adListener != null) {
                builder.adListener.onAdFailedToLoad(StandIn.noFill());
            }
        });
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener onLoaded;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.onLoaded = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
