// Stand-in for Google's User Messaging Platform (see ConsentInformation): no form is ever required,
// so none is shown and the listener hears no error.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.StandIn;

public class UserMessagingPlatform {
    private static final ConsentInformation INFORMATION = new ConsentInformation();

    public static ConsentInformation getConsentInformation(Context context) {
        return INFORMATION;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, OnConsentFormDismissedListener listener) {
        StandIn.post(() -> listener.onConsentFormDismissed(null));
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
