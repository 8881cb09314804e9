package com.evnonex.selfie_camera.Activities;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

/**
 * Robolectric runs this in place of CreateSDKApplication (its Test* naming rule). The app's own
 * onCreate runs unchanged; Robolectric does not create the manifest's content providers by itself,
 * so the one the app's libraries rely on (Picasso's) is created here, as Android would.
 */
public class TestCreateSDKApplication extends CreateSDKApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        Robolectric.setupContentProvider(PicassoProvider.class, getPackageName() + ".com.squareup.picasso");
    }
}
